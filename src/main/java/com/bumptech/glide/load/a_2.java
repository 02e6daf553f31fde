/*
 * Runs a list of ImageHeaderParser instances in order against one image source and returns the
 * first useful answer. Each query comes in three forms: a ParcelFileDescriptorRewinder, an
 * InputStream and a ByteBuffer. Each form wraps its per-parser call in a k_2, l_2 or j_2 callback
 * and hands it to d, h or l, which walk the list and stop at the first hit. After every parser the
 * callbacks put the source back at its start, so the next parser sees the same bytes: the stream
 * is reset, the buffer is rewound, or each parser gets a fresh stream over the file descriptor.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import h.NonNull;
import h.Nullable;
import h.RequiresApi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import kd.BufferUtils;
import rc.CgmConfigStore;
import yc.PooledBufferedInputStream;

public final class a_2 {
    /**
     * Read limit passed to mark(): 5,242,880 bytes, which is 5 × 1024 × 1024. If a parser reads
     * past it before reset, the InputStream contract lets reset fail with an IOException.
     */
    public static final int a = 5242880;

    /**
     * Applies parser method b to a file descriptor. Each parser gets a new
     * PooledBufferedInputStream, built with the same CgmConfigStore, over a FileInputStream on the
     * descriptor from d(). The result is the first value other than -1.
     */
    @RequiresApi(21)
    public static int a(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final CgmConfigStore bumpMetadataFactory) throws IOException {
        return d(list, new k_2() {
            @Override
            public int a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                PooledBufferedInputStream bleDevice = null;
                try {
                    bleDevice = new PooledBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.d().getFileDescriptor()), bumpMetadataFactory);
                    return imageHeaderParser.b(bleDevice, bumpMetadataFactory);
                } finally {
                    // The null check covers a constructor that throws before bleDevice is
                    // assigned; release() is then skipped, but d() is still called on the
                    // rewinder.
                    if (bleDevice != null) {
                        bleDevice.release();
                    }
                    // d() is called again after every parser, whether it returned or threw, before
                    // the next parser opens its own stream.
                    parcelFileDescriptorRewinder.d();
                }
            }
        });
    }

    /**
     * A null stream yields -1 without consulting any parser. A stream without mark support is
     * wrapped in a PooledBufferedInputStream so that mark and reset work, and all parsers then
     * read through that wrapper.
     */
    public static int b(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull final CgmConfigStore bumpMetadataFactory) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        InputStream inputStream2 = inputStream;
        if (!inputStream.markSupported()) {
            inputStream2 = new PooledBufferedInputStream(inputStream, bumpMetadataFactory);
        }
        // Marks the start once, so every parser is reset back to the same offset.
        inputStream2.mark(a);
        // An effectively final copy is needed because the anonymous class captures it.
        final InputStream markedStream = inputStream2;
        return d(list, new k_2() {
            @Override
            public int a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(markedStream, bumpMetadataFactory);
                } finally {
                    // Reset runs even when a parser throws, so the stream sits at the mark when
                    // the exception leaves. A failing parser still ends the whole search, because
                    // d does not catch the exception.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Buffer form using parser method e; a null buffer yields -1.
     */
    public static int c(@NonNull List<ImageHeaderParser> list, @Nullable final ByteBuffer byteBuffer, @NonNull final CgmConfigStore bumpMetadataFactory) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new k_2() {
            @Override
            public int a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.e(byteBuffer, bumpMetadataFactory);
                } finally {
                    // Rewinds after each parser so the next one starts at the buffer's beginning,
                    // not wherever the last one stopped.
                    BufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first result other than -1 reported by the parsers, or -1.
     */
    public static int d(@NonNull List<ImageHeaderParser> list, k_2 aVar) throws IOException {
        // Caches the size and indexes the list; an empty list returns -1. Example: if the parsers
        // would give -1, 3 and 7, the result is 3 and the third parser is never called.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int result = aVar.a(list.get(i));
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Same flow as a, but each parser is asked getType on its own file-descriptor stream. Here the
     * CgmConfigStore is used only to build that buffered stream.
     */
    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType e(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final CgmConfigStore bumpMetadataFactory) throws IOException {
        return h(list, new l_2() {
            @Override
            public ImageHeaderParser.ImageType a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                PooledBufferedInputStream bleDevice = null;
                try {
                    bleDevice = new PooledBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.d().getFileDescriptor()), bumpMetadataFactory);
                    return imageHeaderParser.getType(bleDevice);
                } finally {
                    if (bleDevice != null) {
                        bleDevice.release();
                    }
                    parcelFileDescriptorRewinder.d();
                }
            }
        });
    }

    /**
     * A null stream gives UNKNOWN. Otherwise the stream is wrapped if needed, marked, and reset
     * after each getType call, as in b.
     */
    @NonNull
    public static ImageHeaderParser.ImageType f(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull CgmConfigStore bumpMetadataFactory) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream inputStream2 = inputStream;
        if (!inputStream.markSupported()) {
            inputStream2 = new PooledBufferedInputStream(inputStream, bumpMetadataFactory);
        }
        inputStream2.mark(a);
        final InputStream markedStream = inputStream2;
        return h(list, new l_2() {
            @Override
            public ImageHeaderParser.ImageType a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Buffer form of getType; it needs no CgmConfigStore, and a null buffer gives UNKNOWN.
     */
    @NonNull
    public static ImageHeaderParser.ImageType g(@NonNull List<ImageHeaderParser> list, @Nullable final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new l_2() {
            @Override
            public ImageHeaderParser.ImageType a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    BufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first type other than UNKNOWN reported by the parsers, or UNKNOWN.
     */
    @NonNull
    public static ImageHeaderParser.ImageType h(@NonNull List<ImageHeaderParser> list, l_2 aVar) throws IOException {
        // An empty list gives UNKNOWN. A parser that answers UNKNOWN passes the turn to the next
        // one.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = aVar.a(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Boolean query through parser method a, on a fresh stream per parser; true from any parser
     * ends the walk.
     */
    @RequiresApi(21)
    public static boolean i(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final CgmConfigStore bumpMetadataFactory) throws IOException {
        return l(list, new j_2() {
            @Override
            public boolean a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                PooledBufferedInputStream bleDevice = null;
                try {
                    bleDevice = new PooledBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.d().getFileDescriptor()), bumpMetadataFactory);
                    return imageHeaderParser.a(bleDevice, bumpMetadataFactory);
                } finally {
                    if (bleDevice != null) {
                        bleDevice.release();
                    }
                    parcelFileDescriptorRewinder.d();
                }
            }
        });
    }

    /**
     * A null stream gives false; the wrapping, mark and reset steps match b.
     */
    public static boolean j(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull final CgmConfigStore bumpMetadataFactory) throws IOException {
        if (inputStream == null) {
            return false;
        }
        InputStream inputStream2 = inputStream;
        if (!inputStream.markSupported()) {
            inputStream2 = new PooledBufferedInputStream(inputStream, bumpMetadataFactory);
        }
        inputStream2.mark(a);
        final InputStream markedStream = inputStream2;
        return l(list, new j_2() {
            @Override
            public boolean a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(markedStream, bumpMetadataFactory);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Buffer form using parser method f; a null buffer gives false.
     */
    public static boolean k(@NonNull List<ImageHeaderParser> list, @Nullable final ByteBuffer byteBuffer, @NonNull final CgmConfigStore bumpMetadataFactory) throws IOException {
        if (byteBuffer == null) {
            return false;
        }
        return l(list, new j_2() {
            @Override
            public boolean a(@NonNull ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.f(byteBuffer, bumpMetadataFactory);
                } finally {
                    BufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns true as soon as one of the parsers reports true.
     */
    public static boolean l(@NonNull List<ImageHeaderParser> list, j_2 bVar) throws IOException {
        // An empty list, or every parser returning false, gives false. Parsers after the first
        // true are not run.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (bVar.a(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback shapes for the three walks: each runs one parser against the captured source and
     * returns its answer. l_2 is used for the image type, k_2 for the int and j_2 for the boolean.
     */
    public interface l_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public interface k_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public interface j_2 {
        boolean a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
