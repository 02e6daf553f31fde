/*
 * Waits 300 ms, then writes the bytes to the channel's MAC through BleManager, with
 * WriteErrorCallback handling a failed write.
 */
package cgm.sdk;

import app.ble.BleManager;
import app.blebind.BleSdkHost;

/**
 * 延时300ms后写入数据的任务
 */
public final class DelayedWriteTask implements Runnable {
    public final BleCommandChannel device;
    public final byte[] data;

    public DelayedWriteTask(BleCommandChannel parent, byte[] data) {
        this.device = parent;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            BleSdkHost.getInstance().log("延迟发送的命令失败了");
        }
        BleSdkHost.getInstance().log("开始写入数据");
        BleManager.getInstance().writeCharacteristic(device.mac, data, new WriteErrorCallback(this));
    }
}
