/*
 * Runs one CGM sensor session over BLE as a process-wide singleton: it builds framed commands,
 * parses the replies and chains each reply into the next request. Replies read the firmware
 * version, run state and measurement interval, then write the phone clock, from which the
 * activation time is derived. Optional algorithm coefficients come next, then a history download,
 * and only after that are live readings accepted. The steps share mutable fields such as indexMax,
 * activateTimestamp, measurementInterval, firmwareVersion and the historyData buffer, so later
 * parsing depends on earlier replies having arrived. Results reach the host through BleSdkHost,
 * its DAO and listener callbacks posted to the main thread.
 */
package cgm.sdk;

import com.calrofen.algorithm.CgmTrendProcessor;
import com.calrofen.blehealth.entity.CgmBloodSugar;
import com.calrofen.blehealth.entity.CgmDeviceConfigInfo;
import com.calrofen.blehealth.entity.CgmDeviceInfo;
import com.calrofen.blehealth.entity.CgmError;
import com.calrofen.blehealth.entity.DeviceAbnormalState;
import com.calrofen.blehealth.entity.DeviceBindingStep;

import app.ble.BleManager;
import app.ble.MessageFormatter;
import app.ble.ProgressFormatter;

import app.blecallback.SyncProgressListener;
import app.blecallback.DeviceStateListener;

import app.blebind.BleSdkHost;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CGM设备会话管理器
 * 功能描述：负责CGM设备的会话管理，包括激活、设置秘钥、数据同步、实时监测等功能
 * 核心功能：
 * 1. 设备激活和秘钥设置
 * 2. 历史数据同步
 * 3. 实时血糖数据监测
 * 4. 设备信息查询
 * 5. 算法系数配置
 * 6. 异常状态处理
 */
public final class CgmDeviceSession {
    // 帧头标识（0xEB 0x90）
    public static final byte[] frameHeader = new byte[]{-21, -112};

    // 帧尾标识（0x0D 0x0A）
    public static final byte[] frameTail = new byte[]{13, 10};

    // 参数字节（全零）
    public static final byte[] emptyParam = new byte[]{0, 0};

    // 帧序号生成器
    public final AtomicInteger sequence = new AtomicInteger(0);

    // 实时数据监听开关
    public final AtomicBoolean realtimeEnabled = new AtomicBoolean(false);

    // 设备序列号
    public String sn = "";

    // 历史数据起始索引
    public int indexStart = 0;

    // 历史数据最大索引
    public int indexMax = 0;

    // 设备是否发生过复位
    public boolean resetDetected = false;

    // 复位时的数据偏移位置
    public int resetOffset = 0;

    // 血糖数据缓存
    public final ArrayList<CgmBloodSugar> historyData = new ArrayList<>();

    // 设备激活时间戳（秒）
    public long activateTimestamp = 0;

    // 测量间隔（秒）
    public int measurementInterval = 180;

    // 设备固件版本
    public String firmwareVersion = "";

    // 历史数据保存超时任务ID
    public String timeoutTaskId = "";

    // 历史数据同步进度
    public int syncProgress = 0;

    // 设备状态监听器
    public DeviceStateListener deviceListener;

    // 数据同步进度监听器
    public SyncProgressListener progressListener;

    /**
     * 激活设备，初始化设备连接
     *
     * @param deviceSn 设备序列号
     */
    public final void activate(String deviceSn) {
        // Restarting the counter numbers the new session's frames from 0. Clearing realtimeEnabled
        // makes command 9 replies be dropped until finishHistorySync sets it again.
        sequence.set(0);
        realtimeEnabled.set(false);
        this.sn = deviceSn;

        // 通知SDK宿主程序设备正在激活
        BleSdkHost.getInstance().updateBindingStep(DeviceBindingStep.DeviceActivating);

        // 异步执行激活任务
        TaskExecutor.getInstance().runAsync(new BoolTask(0), new ActivationCallback(this));
    }

    /**
     * 判断是否需要同步历史数据
     * 设备没有历史数据时直接完成同步，否则先从数据库读取时间偏移量再处理
     */
    public final void checkHistorySync() {
        // Live readings are gated off again, so a command 9 reply arriving mid-download is dropped
        // instead of replacing the historyData buffer that command 8 batches are filling.
        BleSdkHost.getInstance().log("判断是否需要同步历史数据");
        realtimeEnabled.set(false);
        BleSdkHost.getInstance().updateBindingStep(DeviceBindingStep.DeviceActivationSuccess);
        // indexMax comes from the command 0 run-state reply; 0 means the device holds no readings,
        // so sync completes and live monitoring starts without any history query.
        if (indexMax == 0) {
            finishHistorySync();
            return;
        }
        // The offset lookup reads the local database, so it runs on the executor and
        // HistoryOffsetCallback receives the Integer that getTimeOffset returns.
        TaskExecutor.getInstance().runAsync(this::getTimeOffset, new HistoryOffsetCallback(this));
    }

    /**
     * 等待1秒
     *
     * @return 始终返回true
     */
    public static Boolean delayOneSecond() throws InterruptedException {
        // Blocks the calling thread for one second; returning a Boolean lets it serve as an
        // executor task.
        Thread.sleep(1000L);
        return Boolean.TRUE;
    }

    /**
     * 单例实例对象
     */
    public static volatile CgmDeviceSession instance;

    /**
     * 实例锁，确保线程安全
     */
    public static final ReentrantLock instanceLock = new ReentrantLock();

    /**
     * 获取CgmDeviceSession单例对象
     *
     * @return CgmDeviceSession单例实例
     */
    public static CgmDeviceSession getInstance() {
        // Double-checked locking: the unlocked read is cheap once the instance exists, and the
        // second check under the lock stops two threads that both saw null from creating two
        // sessions. The volatile field makes the finished object visible to other threads.
        if (instance == null) {
            instanceLock.lock();
            try {
                if (instance == null) {
                    instance = new CgmDeviceSession();
                }
            } finally {
                instanceLock.unlock();
            }
        }
        return instance;
    }


    /**
     * 发送数据帧到CGM设备
     * 按照CGM协议构建数据帧并通过BLE发送
     *
     * @param code 命令代码
     * @param payload 数据载荷
     * @param paramBytes 参数字节
     */
    public final void sendFrame(byte code, byte[] payload, byte[] paramBytes) {
        // Frame layout is header(2), sequence(2), length(2), code(1), param, payload, checksum(2),
        // tail(2). For a one-byte payload with the two-byte emptyParam, dataLength is 2+4+1+2+1 =
        // 10, the length field holds 12 and the frame sent is 14 bytes.
        byte[] header = getHeader();
        int dataLength = getDataLength(payload, paramBytes, header);
        int nextSequence = getNextSequence();
        ByteBuffer dataBuffer = getDataBuffer(payload, code, paramBytes, header, dataLength, nextSequence);
        byte[] packet = dataBuffer.array();
        // The checksum covers the header through the payload, but not itself or the tail.
        long checksum = getCheckSum(packet);
        byte[] tail = getTail();
        ByteBuffer finalBuffer = getFinalBuffer(packet, checksum, tail);
        byte[] write_data_original = finalBuffer.array();
        BleSdkHost.getInstance().log("发送数据");
        // 通过BLE发送数据
        BleCommandChannel channel = BleCommandChannel.getInstance();
        // The write is handed to the executor through DelayedWriteTask, so sendFrame returns
        // without waiting for the bytes to go out.
        TaskExecutor.getInstance().execute(new DelayedWriteTask(channel, write_data_original));
    }

    private static byte[] getTail() {
        return frameTail;
    }

    private static ByteBuffer getDataBuffer(byte[] payload, byte code, byte[] paramBytes, byte[] header, int dataLength, int nextSequence) {
        // 长度字段包含末尾2字节的校验和
        int i = dataLength + 2;
        ByteBuffer dataBuffer = ByteBuffer.allocate(dataLength);
        dataBuffer.put(header);
        // 序号（高字节、低字节）
        dataBuffer.putShort((short) nextSequence);
        // 数据长度
        dataBuffer.putShort((short) i);
        // 命令字节
        dataBuffer.put(code);
        // 参数
        dataBuffer.put(paramBytes);
        // 载荷
        dataBuffer.put(payload);
        return dataBuffer;
    }

    private int getDataLength(byte[] payload, byte[] paramBytes, byte[] header) {
        // The 4 covers the two-byte sequence and length fields, and the 1 covers the command code.
        return header.length + 4 + 1 + paramBytes.length + payload.length;
    }

    private int getNextSequence() {
        // getAndIncrement returns the current value and advances it atomically, so the first frame
        // after activate carries 0.
        return sequence.getAndIncrement();
    }

    private static long getCheckSum(byte[] write_data) {
        // 计算数据帧的校验和
        long sum = 0L;
        // Masking with 255 makes 0xEB add 235 instead of -21.
        for (byte b : write_data) {
            // 按无符号字节累加
            sum += b & 255;
        }
        return sum;
    }

    private static ByteBuffer getFinalBuffer(byte[] write_data, long sum, byte[] tail) {
        // 创建最终数据缓冲区
        ByteBuffer finalBuffer = ByteBuffer.allocate(write_data.length + 2 + tail.length);
        finalBuffer.put(write_data);
        // 校验和
        finalBuffer.putShort((short) sum);
        // 帧尾
        finalBuffer.put(tail);
        return finalBuffer;
    }

    private static byte[] getHeader() {
        byte[] header = frameHeader;
        return header;
    }


    /**
     * 处理CGM设备响应数据
     * 根据命令类型和响应状态进行相应处理
     *
     * @param bytes 设备返回的字节数组
     */
    public final void handleResponse(byte[] bytes) {
        // 数据部分以外的字节数
        int frameOverhead = 11;
        // A reply shorter than 11 bytes is dropped silently. Eleven bytes are the 7 before the
        // data plus the checksum and tail.
        if (bytes.length < frameOverhead) {
            return;
        }
        // Byte 6 is the command code, where sendFrame puts it. Byte 7 is read for every reply, but
        // only commands other than 8 and 9 treat it as a status.
        byte response_state = bytes[7];
        byte command_code = bytes[6];
        boolean shouldRetransmit = false;
        if (command_code != 8) {
            BleSdkHost.getInstance().log("收到的数据");
        }
        int pack_start = 7;
        // 命令8、9以外的回应需要检查响应状态
        if (command_code != 8 && command_code != 9) {
            BleManager.getInstance();
            String showLog = "命令字节：" + String.format("%02X", command_code) + " 响应状态：" + (int) response_state;
            // 响应状态0表示成功，2、3表示需要重发，其余视为异常
            if (response_state != 0 && response_state != 2 && response_state != 3) {
                BleSdkHost.getInstance().log(MessageFormatter.join("命令字节的回应状态异常，需要断开连接重新处理", showLog));
                notifyError(CgmError.bleNotifyStateError);
                // Any other status ends the session: the listener gets bleNotifyStateError, the
                // link is dropped and nothing is parsed.
                BleCommandChannel.getInstance().disconnect();
                return;
            }
            // Status replies carry three bytes from index 7 before the data, so the data starts at
            // 10 and the overhead grows to 14; a 20-byte reply then yields 6 data bytes.
            frameOverhead = 14;
            if (response_state == 2 || response_state == 3) {
                BleSdkHost.getInstance().log(MessageFormatter.join("回应异常，命令需要重发：", showLog));
                // With retransmission set, each case below resends its own request instead of
                // parsing data.
                shouldRetransmit = true;
            }
            pack_start = 10;
        }
        if (bytes.length < frameOverhead) {
            return;
        }

        // The data runs from pack_start up to the four checksum and tail bytes; for command 8 and
        // 9 frames it starts at index 7.
        int index = bytes.length - frameOverhead;
        byte[] data = new byte[index];
        System.arraycopy(bytes, pack_start, data, 0, index);
        // 根据命令类型处理不同的业务逻辑
        switch (command_code) {
            case -1: {
                // 固件版本号
                if (shouldRetransmit) {
                    BleSdkHost.getInstance().log("获取设备的固件版本号");
                    sendFrame((byte) -1, new byte[]{-1}, emptyParam);
                    return;
                }
                // The version is decoded with the platform default charset and kept for
                // getFrameLength, which fixes the reading record size. It must therefore be set
                // before any command 8 or 9 data is parsed.
                firmwareVersion = new String(data);
                BleSdkHost.getInstance().log("设备的固件版本号：" + firmwareVersion);
                BleSdkHost.getInstance().log("获取设备运行状态");
                sendFrame((byte) 0, new byte[]{0}, emptyParam);
                return;
            }
            case 0: {
                // 设备运行状态
                if (shouldRetransmit) {
                    BleSdkHost.getInstance().log("获取设备运行状态");
                    sendFrame((byte) 0, new byte[]{0}, emptyParam);
                    return;
                }
                // A run-state payload under 5 bytes breaks out without sending a follow-up
                // command, so the startup chain stops here.
                if (data.length < 5) break;
                // Bytes 0-1, bytes 2-3 and byte 4 are read as big-endian unsigned values in the
                // order the log labels them.
                indexMax = (data[0] & 255) << 8 | (data[1] & 255);
                int offset = (data[2] & 255) << 8 | (data[3] & 255);
                int reset = data[4] & 255;
                String log = "设备状态：timeOffset: " + indexMax + " firstMeasurementAfterReset: " + offset + " resetSource: " + reset;
                BleSdkHost.getInstance().log(log);
                // Reset sources 0 and 1 count as no reset. Otherwise the offset points one record
                // back: offset 10 gives resetOffset 9, while offset 0 falls back to indexMax, for
                // example 120. The clamp keeps the result at 0 or above.
                if (reset != 0 && reset != 1) {
                    resetDetected = true;
                    if (offset > 0) {
                        resetOffset = offset - 1;
                    } else {
                        resetOffset = indexMax;
                    }
                    if (resetOffset < 0) {
                        resetOffset = 0;
                    }
                } else {
                    resetDetected = false;
                    resetOffset = 0;
                }

                // On a reset, the host gets a BatteryReset state carrying the source and
                // activation is marked failed. The chain stops, so the interval, clock and history
                // steps never run.
                if (resetDetected) {
                    notifyDeviceInfo(Boolean.TRUE, Collections.singletonList(DeviceAbnormalState.BatteryReset.setValue(reset)));
                    BleSdkHost.getInstance().updateBindingStep(DeviceBindingStep.DeviceActivationFail);
                    return;
                }
                BleSdkHost.getInstance().log("获取设备测量的时间间隔");
                sendFrame((byte) 3, new byte[]{3}, emptyParam);
                return;
            }
            case 1: {
                // 设置系统时间的回应
                if (shouldRetransmit) {
                    setSystemTime();
                    return;
                }
                // 解析设备启动时间
                TimeSync timeSync = new TimeSync(data);
                // TimeSync turns the reply into epoch seconds, which become the activation time
                // every reading's createTime is built on.
                activateTimestamp = timeSync.toEpochSecond();
                if (resetDetected) {
                    // After a reset, the time moves back by resetOffset intervals; for example, 9
                    // × 180 puts activation 1620 seconds earlier. The product is computed in int
                    // before it is subtracted from the long.
                    activateTimestamp = activateTimestamp - resetOffset * this.measurementInterval;
                    BleSdkHost.getInstance().log("设备发生了复位，重新计算系统时间");
                }
                long activateMillis = activateTimestamp * 1000;
                BleSdkHost.getInstance().log("解析设备启动时间：" + LocalDateTime.ofInstant(Instant.ofEpochMilli(activateMillis), ZoneId.of("Asia/Shanghai"))
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " 时间戳：" + activateTimestamp);
                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                // Activation plus indexMax readings at a fixed 180 s each must not pass the
                // current time. With indexMax 100 the span is 18000 s, so an activation less than
                // five hours ago triggers the run-time query (command 2) instead.
                if (activateTimestamp + indexMax * 180L > currentTimeSeconds) {
                    // 启动时间计算有误，需要根据运行时长重新进行计算
                    BleSdkHost.getInstance().log("设备启动时间计算有误，需要根据运行时长重新进行计算");
                    BleSdkHost.getInstance().log("获取设备运行时长");
                    sendFrame((byte) 2, new byte[]{2}, emptyParam);
                    return;
                }

                // 通知设备信息
                notifyDeviceInfo(Boolean.FALSE, new ArrayList<>());
                // 若SDK中有算法系数，则先设置算法系数
                if (BleSdkHost.getInstance().getAlgorithmCoefficients() != null) {
                    // When the host holds coefficients, they are written first and the command 4
                    // reply continues to checkHistorySync; otherwise history is checked at once.
                    this.setAlgorithmCoefficients();
                    return;
                }
                this.checkHistorySync();
                return;
            }
            case 2: {
                // 设备运行时长
                if (shouldRetransmit) {
                    BleSdkHost.getInstance().log("获取设备运行时长");
                    sendFrame((byte) 2, new byte[]{2}, emptyParam);
                    return;
                }
                // The run time must be exactly four bytes; any other size is logged and stops the
                // chain here.
                if (data.length != 4) {
                    BleSdkHost.getInstance().log("解析设备运行时长，字节长度不对");
                    return;
                }
                // Four big-endian bytes form the run time in seconds. For example, 0x00 0x01 0x51
                // 0x80 is 86400, which puts activation exactly one day before now.
                int runningTime = ((data[0] & 255) << 24) | ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | ((data[3]) & 255);
                activateTimestamp = System.currentTimeMillis() / 1000 - runningTime;
                long activateMillis = activateTimestamp * 1000;
                BleSdkHost.getInstance().log("解析设备运行时长: " + runningTime + "  设备启动时间：" + LocalDateTime.ofInstant(Instant.ofEpochMilli(activateMillis), ZoneId.of("Asia/Shanghai"))
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

                // 通知设备信息
                notifyDeviceInfo(Boolean.FALSE, new ArrayList<>());
                // 若SDK中有算法系数，则先设置算法系数
                if (BleSdkHost.getInstance().getAlgorithmCoefficients() != null) {
                    this.setAlgorithmCoefficients();
                    return;
                }
                this.checkHistorySync();
                return;
            }
            case 3: {
                // 测量时间间隔
                if (shouldRetransmit) {
                    BleSdkHost.getInstance().log("获取设备测量的时间间隔");
                    sendFrame((byte) 3, new byte[]{3}, emptyParam);
                    return;
                }
                // An interval payload shorter than two bytes breaks out, keeping the previous
                // interval and sending no clock command.
                if (data.length < 2) break;
                // The interval is big-endian, so 0x01 0x2C gives 300. It is stored before
                // setSystemTime so that the command 1 reply can use it for the reset correction.
                measurementInterval = ((data[0] & 255) << 8) | (data[1] & 255);
                BleSdkHost.getInstance().log("设备测量的时间间隔是：" + measurementInterval);
                // 设置设备系统时间
                setSystemTime();
                return;
            }
            case 4: {
                // 设置算法系数的回应
                if (shouldRetransmit) {
                    setAlgorithmCoefficients();
                    return;
                }
                // The reply to the coefficient write is parsed only for the log before the chain
                // moves on.
                AlgorithmStruct s = new AlgorithmStruct(data);
                BleSdkHost.getInstance().log("解析的算法系数：" + s);
                this.checkHistorySync();
                return;
            }
            case 5: {
                // 获取算法系数的回应
                if (shouldRetransmit) {
                    BleSdkHost.getInstance().log("获取设备的算法系数");
                    sendFrame((byte) 5, new byte[]{5}, emptyParam);
                    return;
                }
                // A coefficient read reply is only logged and starts no further command.
                AlgorithmStruct s = new AlgorithmStruct(data);
                BleSdkHost.getInstance().log("解析的算法系数：" + s);
                return;
            }
            case 6: {
                // 设置秘钥的回应
                if (shouldRetransmit) {
                    BleSdkHost.getInstance().log("设置秘钥，sn: " + sn);
                    // The key sent is the serial rotated left by six characters, so ABCDEFGH
                    // becomes GHABCDEF. A serial shorter than six characters is not resent at all.
                    if (sn.length() >= 6) {
                        String newSn = sn.substring(6) + sn.substring(0, 6);
                        sendFrame((byte) 6, newSn.getBytes(), emptyParam);
                        return;
                    }
                    break;
                }
                // Success means a first data byte of 1; an empty payload counts as failure, and
                // the result is only logged.
                boolean success = data.length > 0 && data[0] == 1;
                BleSdkHost.getInstance().log("设置秘钥是否成功：" + success);
                return;
            }
            case 7: {
                // 查询历史数据的回应
                if (shouldRetransmit) {
                    queryHistory();
                    return;
                }
                // 取消超时任务
                TaskExecutor.getInstance().cancel(timeoutTaskId);
                boolean success = data.length > 0 && data[0] == 1;
                BleSdkHost.getInstance().log("查询历史数据，是否成功：" + success);
                if (success) {
                    this.saveHistoryToDb();
                    this.finishHistorySync();
                    return;
                }
                // A failed query reports dataBleQueryError, marks history sync failed and drops
                // the link, and realtimeEnabled stays false.
                notifyError(CgmError.dataBleQueryError);
                BleSdkHost.getInstance().updateBindingStep(DeviceBindingStep.DeviceHistoryDataSyncFail);
                BleCommandChannel.getInstance().disconnect();
                return;
            }
            case 8: {
                // 批量历史血糖数据
                parseHistoryData(data);
                return;
            }
            case 9: {
                // 实时血糖数据
                if (!this.realtimeEnabled.get()) {
                    BleSdkHost.getInstance().log("历史数据同步中，无法同步实时数据");
                    return;
                }
                // A live frame must hold exactly one record, 12 or 16 bytes depending on
                // firmwareVersion.
                if (data.length != this.getFrameLength()) {
                    BleSdkHost.getInstance().log("实时数据的字节长度与血糖字节约定长度不一致，data:" + data.length + " 约定长度：" + this.getFrameLength());
                    return;
                }
                // 解析出血糖值
                CgmBloodSugar sugar = this.parseRealtimeSugar(data);
                // 实时数据与设备最大索引相差超过1时，重新同步历史数据
                if (this.indexMax > 0 && Math.abs(sugar.timeOffset - this.indexMax) > 1) {
                    // A gap of more than one step means readings were missed; for example,
                    // indexMax 50 and offset 53 give a gap of 3. A new run-state request restarts
                    // the chain, which refreshes indexMax before history is checked again. With
                    // indexMax 0 this check is skipped.
                    BleSdkHost.getInstance().log("接收实时数据的时候，发现有历史数据未同步，同步历史数据");
                    BleSdkHost.getInstance().log("获取设备运行状态");
                    sendFrame((byte) 0, new byte[]{0}, emptyParam);
                    return;
                }
                // 可以接收处理实时数据
                this.indexMax = sugar.timeOffset;
                historyData.clear();
                historyData.add(sugar);
                BleSdkHost.getInstance().log("实时数据：" + sugar.getPrintMessage());
                this.saveHistoryToDb();
                return;
            }
            default:
                break;
        }
    }

    /**
     * 查询历史数据
     * 根据起始索引请求设备历史血糖数据
     */
    public final void queryHistory() {
        // Indexes start at 1, so a start of 0 or below is raised to 1.
        if (indexStart < 1) {
            indexStart = 1;
        }

        BleSdkHost.getInstance().log("查询历史数据，index: " + indexStart + "  indexMax: " + indexMax);
        // Clearing the buffer and progress means that parseHistoryData counts only the batches
        // answering this query.
        historyData.clear();
        syncProgress = 0;
        // The start index goes out as two big-endian bytes, so 300 becomes 0x01 0x2C; values above
        // 65535 lose their high bits.
        byte indexH = (byte) (indexStart >> 8);
        byte indexL = (byte) (indexStart & 255);
        byte[] b = new byte[]{indexH, indexL};
        // 发送查询历史数据命令
        sendFrame((byte) 7, b, emptyParam);
        BleSdkHost.getInstance().updateBindingStep(DeviceBindingStep.DeviceHistoryDataSyncing);
    }

    /**
     * 解析历史数据
     * 将设备返回的字节数组解析为血糖数据对象
     *
     * @param bytes 设备返回的历史数据字节数组
     */
    public final void parseHistoryData(byte[] bytes) {
        // 一条血糖字节的长度
        int frameLength = this.getFrameLength();
        // A batch that is not a whole number of records is logged and skipped entirely, but
        // progress is still computed below and can still reach 100.
        if (bytes.length % frameLength != 0) {
            BleSdkHost.getInstance().log("字节数据的长度与单条血糖数据长度不一致，数据字节长度：" + bytes.length
                    + " 血糖字节长度：" + frameLength);
        } else {
            // For example, 48 bytes with 16-byte records give three readings, each parsed like a
            // live frame and appended in order.
            int frameSize = bytes.length / frameLength;
            for (int i = 0; i < frameSize; i++) {
                byte[] frameBytes = new byte[frameLength];
                System.arraycopy(bytes, i * frameLength, frameBytes, 0, frameLength);
                CgmBloodSugar historyBloodSugar = this.parseRealtimeSugar(frameBytes);
                historyData.add(historyBloodSugar);
            }
        }
        // 计算同步进度
        int total = indexMax - indexStart;
        int progress = total != 0 ? historyData.size() * 100 / total : 100;
        BleSdkHost.getInstance().log(ProgressFormatter.format("同步进度：", progress));

        // The listener is called only when the percentage changes. It is read on the main thread
        // when the task runs, so a listener set after posting is still used.
        if (this.syncProgress != progress) {
            BleSdkHost.getInstance().runOnMainThread(() -> {
                SyncProgressListener listener = this.progressListener;
                if (listener != null) {
                    listener.onProgress(progress);
                }
            });
            this.syncProgress = progress;
        }

        // 同步进度达到100%后，添加保存超时任务
        if (progress >= 100) {
            // Each batch at or past 100 replaces the timeout, so the save fires only after batches
            // stop arriving, unless the command 7 ack cancels it first.
            this.scheduleHistoryTimeout();
        }

    }

    /**
     * 设置系统时间
     * 将当前时间同步到设备
     */
    public final void setSystemTime() {
        // TimeSync splits the phone time into fields. The year goes out as two big-endian bytes,
        // then month, day, hour, minute and second as one byte each, then a 0, making an
        // eight-byte command 1 payload.
        long currentMillis = System.currentTimeMillis();
        TimeSync timeSync = new TimeSync(currentMillis);
        BleSdkHost.getInstance().log("设置系统时间：" + LocalDateTime.ofInstant(Instant.ofEpochMilli(timeSync.toEpochSecond() * 1000), ZoneId.of("Asia/Shanghai"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        byte timeH = (byte) (timeSync.year >> 8);
        byte timeL = (byte) (timeSync.year & 255);
        // 构建同步时间命令
        byte[] syncBytes = new byte[]{timeH, timeL, timeSync.month, timeSync.day, timeSync.hour, timeSync.minute, timeSync.second, 0};
        // 发送时间同步命令
        sendFrame((byte) 1, syncBytes, emptyParam);
    }

    /**
     * 获取时间偏移量
     * 从数据库中获取历史时间偏移量
     *
     * @return 时间偏移量，默认为0
     */
    public final Integer getTimeOffset() {
        // Called on the executor from checkHistorySync. It takes the first record the DAO returns
        // for query(1, sn) and returns its timeOffset when positive; an empty result or an offset
        // of 0 or below yields 0.
        CgmBloodSugar minObject;
        // 从数据库查询历史数据
        List<CgmBloodSugar> allData = BleSdkHost.getInstance().getBloodSugarDao()
                .query(1, this.sn);
        // 获取第一条数据
        minObject = allData.isEmpty() ? null : allData.get(0);
        // 返回时间偏移量，如果没有则返回0
        return minObject != null && minObject.timeOffset > 0 ? minObject.timeOffset : 0;
    }

    /**
     * Called on the executor from saveHistoryToDb. Records already stored for this.sn from
     * query(6, sn) are passed with the new batch, the config's calibration and addition, and the
     * interval to CgmTrendProcessor, whose list is returned to SaveDataCallback.
     */
    public final List saveHistory(CgmDeviceConfigInfo deviceInfoEntity, ArrayList<CgmBloodSugar> batch) {
        // 从数据库中读取血糖数据
        List<CgmBloodSugar> lastSet = BleSdkHost.getInstance().getBloodSugarDao()
                .query(6, sn);
        // 用校准系数和增量处理血糖数据的趋势和滤波
        return CgmTrendProcessor.smoothAndTrend(batch, lastSet, deviceInfoEntity.getCalibration(),
                deviceInfoEntity.getAddition(), measurementInterval);
    }

    /**
     * 解析实时血糖数据
     * 将设备返回的字节数组解析为血糖数据对象
     *
     * @param bytes 设备返回的实时血糖数据字节数组
     * @return 解析后的血糖数据对象
     */
    public final CgmBloodSugar parseRealtimeSugar(byte[] bytes) {
        // A frame of the wrong length returns a CgmBloodSugar holding only default field values,
        // so callers always receive an object.
        CgmBloodSugar sugar = new CgmBloodSugar();
        // 数据长度校验
        if (bytes.length != this.getFrameLength()) {
            return sugar;
        }
        // 解析血糖数值（高字节在前）
        int sugarBytes = ((bytes[0] & 255) << 8) | (bytes[1] & 255);
        // 解析时间偏移量
        sugar.timeOffset = ((bytes[2] & 255) << 8) | (bytes[3] & 255);
        // 数值换算（乘以0.01，保留两位小数）
        BigDecimal bigDecimal = new BigDecimal(sugarBytes * 0.01f);
        // Raw 666 gives 6.66; the float product is rounded half-up to two decimals before being
        // stored as a float again.
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        float bloodSugar = bigDecimal.floatValue();
        // 数值范围限制
        if (bloodSugar < 2.2f && sugar.timeOffset <= 6) {
            bloodSugar = 2.2f;
        }
        if (bloodSugar > 25.0f && sugar.timeOffset <= 6) {
            bloodSugar = 25.0f;
        }
        sugar.originalBloodSugar = bloodSugar;
        sugar.processedBloodSugar = bloodSugar;
        // createTime adds a fixed 180 s per offset step to activateTimestamp, so offset 20 lands
        // 3600 s after activation; activateTimestamp must be set before parsing.
        sugar.createTime = this.activateTimestamp + sugar.timeOffset * 180L;

        // 解析其他字段
        sugar.measurementStatus = bytes[4];
        sugar.current = (((bytes[5] & 255) << 8) | (bytes[6] & 255)) / 100.0f;
        sugar.temperature = (((bytes[7] & 255) << 8) | (bytes[8] & 255)) / 100.0f;
        sugar.batteryVoltage = (bytes[9] & 255) / 10.0f;
        sugar.connectCode = sn;
        return sugar;
    }

    /**
     * 设置算法系数
     * 将算法系数发送到设备
     */
    public final void setAlgorithmCoefficients() {
        // Expects the host to hold coefficients; the handleResponse paths that start this step
        // check for null first, and a null here would fail on toString.
        AlgorithmStruct coefficient = BleSdkHost.getInstance().getAlgorithmCoefficients();
        BleSdkHost.getInstance().log("设置算法系数：" + coefficient.toString());
        // k1, b1, t1, kv, b0 and e1 are each split into high and low bytes, tc and k1Negative go
        // as single bytes, and two zero bytes pad the payload to 16.
        byte k1H = (byte) (coefficient.k1 >> 8);
        byte k1L = (byte) (coefficient.k1 & 255);
        byte b1H = (byte) (coefficient.b1 >> 8);
        byte b1L = (byte) (coefficient.b1 & 255);
        byte t1H = (byte) (coefficient.t1 >> 8);
        byte t1L = (byte) (coefficient.t1 & 255);
        byte kvH = (byte) (coefficient.kv >> 8);
        byte kvL = (byte) (coefficient.kv & 255);
        byte b0H = (byte) (coefficient.b0 >> 8);
        byte b0L = (byte) (coefficient.b0 & 255);
        byte tc = coefficient.tc;
        byte e1H = (byte) (coefficient.e1 >> 8);
        byte e1L = (byte) (coefficient.e1 & 255);
        byte k1Negative = coefficient.k1Negative;
        byte[] paramBytes = new byte[]{k1H, k1L, b1H, b1L, t1H, t1L, kvH, kvL, b0H, b0L, tc, e1H, e1L, k1Negative, 0, 0};

        // 发送算法系数设置命令
        sendFrame((byte) 4, paramBytes, emptyParam);
    }

    /**
     * 完成历史数据同步
     * 启动实时监测功能
     */
    public final void finishHistorySync() {
        // From here on command 9 frames are parsed, and a registered progress listener gets 100
        // even if no batch arrived.
        BleSdkHost.getInstance().log("历史数据同步完毕，indexStart：" + indexStart + "  indexMax: " + indexMax);

        // 通知历史数据同步完毕
        BleSdkHost.getInstance().updateBindingStep(DeviceBindingStep.DeviceHistoryDataSyncSuccess);

        // 数据同步完毕后再开启实时数据监听
        this.realtimeEnabled.set(true);

        // 通知进度监听器同步完成
        BleSdkHost.getInstance().runOnMainThread(() -> {
            SyncProgressListener listener = this.progressListener;
            if (listener != null) {
                listener.onProgress(100);
            }
        });
    }

    /**
     * 通知设备信息
     * 更新设备状态并通知监听器
     *
     * @param isReset 是否发生了设备复位
     * @param states 设备异常状态列表
     */
    public final void notifyDeviceInfo(Boolean isReset, List states) {
        // The snapshot reads the session fields at call time, so the interval, version and
        // activation time must already be set; indexMax is reported as timeOffset.
        CgmDeviceInfo deviceInfo = new CgmDeviceInfo();
        // 设置测量间隔
        deviceInfo.measurementInterval = measurementInterval;
        // 设置固件版本
        deviceInfo.firmwareVersion = firmwareVersion;
        // 设置激活时间戳
        deviceInfo.deviceActivateTimestamp = activateTimestamp;
        // 设置时间偏移量
        deviceInfo.timeOffset = indexMax;
        // 设置复位状态
        deviceInfo.isDeviceReset = isReset;
        // 设置异常状态列表
        deviceInfo.abnormalStates = states;

        // 计算设备状态
        long time = System.currentTimeMillis() / 1000 - activateTimestamp;
        // 预热期（前1小时）
        deviceInfo.isPreheating = time < 3600L;
        // 使用期（1小时到361小时）
        deviceInfo.isInUse = time >= 3600L && time < 1299600L;
        // 过期期（361小时后）
        deviceInfo.isExpired = time >= 1299600L;

        // 通知设备状态监听器
        BleSdkHost.getInstance().runOnMainThread(() -> {
            // The listener is read when the main-thread task runs, not when it is posted, and with
            // no listener the update is lost.
            DeviceStateListener listener = this.deviceListener;
            if (listener != null) {
                listener.onDeviceInfo(deviceInfo);
            }
        });
    }

    /**
     * 通知错误信息
     * 向监听器发送错误信息
     *
     * @param error 错误信息对象
     */
    public final void notifyError(CgmError error) {
        BleSdkHost.getInstance().runOnMainThread(() -> {
            // Errors go through the same main-thread path as device info, and they are lost when
            // no listener is set.
            DeviceStateListener listener = this.deviceListener;
            if (listener != null) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * 保存历史数据到数据库
     * 将内存中的血糖数据保存到本地数据库
     */
    public final void saveHistoryToDb() {
        BleSdkHost.getInstance().log("保存数据到SDK的数据库中");
        // 获取当前配置的设备SN
        String deviceSn = BleSdkHost.getInstance().getCurrentSn();
        CgmDeviceConfigInfo info = SpUtils.getInstance().getDeviceConfig(deviceSn);
        if (info == null) {
            BleSdkHost.getInstance().log(MessageFormatter.join("SDK中的设备信息不存在，无法保存数据，SN：", deviceSn));
        } else {
            // The readings as they are now: a live reading may clear the buffer before the save runs
            ArrayList<CgmBloodSugar> batch = new ArrayList<>(historyData);
            // 异步执行数据保存任务
            TaskExecutor.getInstance().runAsync(() ->
                            // 处理历史数据（趋势计算和滤波）
                            saveHistory(info, batch)
                    , new SaveDataCallback(this));
        }
    }

    /**
     * 历史数据保存超时处理
     * 当历史数据保存超时时的处理逻辑
     */
    public final void onHistoryTimeout() {
        // Runs from the task that scheduleHistoryTimeout sets when no command 7 ack cancels it,
        // and it saves and finishes just as a successful ack does.
        BleSdkHost.getInstance().log("历史数据保存任务超时未处理");
        this.saveHistoryToDb();
        // 完成历史数据同步
        this.finishHistorySync();
    }

    /**
     * 安排历史数据保存超时任务
     */
    public final void scheduleHistoryTimeout() {
        // 添加超时任务，替换之前的
        TaskExecutor.getInstance().cancel(this.timeoutTaskId);
        // Cancelling the stored id first leaves only the newest timeout pending. The new id is
        // kept so that the command 7 handler or the next full batch can cancel it; the delay of 20
        // is in TaskExecutor's units.
        this.timeoutTaskId = TaskExecutor.getInstance().schedule(() -> onHistoryTimeout(), 20L);
        BleSdkHost.getInstance().log("添加历史数据保存的超时任务");
    }

    /**
     * 获取数据帧长度
     * 根据固件版本返回对应的数据帧长度
     *
     * @return 数据帧长度（字节数）
     */
    public final int getFrameLength() {
        int frameLength = 16;
        if (firmwareVersion.endsWith("2.0.0.3")) {
            frameLength = 16;
        } else if (firmwareVersion.endsWith("1.1.0.0")) {
            frameLength = 12;
        } else {
            // Only a lowercase v is matched, so "fw v1.0.5" yields 1.0.5; with no match, x stays
            // null.
            String pattern = "v(\\d+(\\.\\d+)*)"; // 匹配 v 后跟数字和点组成的字符串

            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(firmwareVersion);

            String x = null;
            if (m.find()) {
                x = m.group(1); // 提取捕获的版本号部分
            }
            if (x == null || x.isEmpty()) {
                BleSdkHost.getInstance().log("截取比较版本号的时候，截取失败，无法判断版本");
                // 不判断，直接使用新的字节长度
                frameLength = 16;
            } else {
                // 与1.1.0.0逐段比较版本号
                int[] currentVId = parseVersion(x);
                int[] versionV2Id = parseVersion("1.1.0.0");
                int maxLength = Math.max(currentVId.length, versionV2Id.length);
                for (int i = 0; i < maxLength; i++) {
                    int v1 = (i < currentVId.length) ? currentVId[i] : 0;
                    int v2 = (i < versionV2Id.length) ? versionV2Id[i] : 0;
                    if (v1 > v2) {
                        frameLength = 16;
                        break;
                    } else if (v1 < v2) {
                        frameLength = 16;
                        break;
                    }
                }
            }
        }

        return frameLength;
    }

    public static int[] parseVersion(String version) {
        // Splits on literal dots and converts each segment through IntParser(0); an empty string
        // still yields one segment.
        return Arrays.stream(version.split("\\."))
                .mapToInt(new IntParser(0))
                .toArray();
    }

}
