// Stand-in for the IGV bigwig library's BBFileReader (org.broad.igv.bbfile), which no package
// registry serves: only the members this project calls, reading the UCSC bigWig/bigBed header and
// chromosome B+ tree.
package org.broad.igv.bbfile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Reads only the magic number and the chromosome-tree offset when built, then walks the chromosome
 * B+ tree again on each getChromosomeNames call, reopening the file for every read; the IGV reader
 * instead parses its full headers and chromosome tree once, when it is constructed.
 */
public class BBFileReader {
    static final int BIGWIG_MAGIC = 0x888FFC26;
    static final int BIGBED_MAGIC = 0x8789F2EB;

    String path;
    int magic;
    ByteOrder order = ByteOrder.LITTLE_ENDIAN;
    long chromTreeOffset;

    public BBFileReader(String path) throws IOException {
        this.path = path;
        ByteBuffer header = read(0, 16);
        magic = header.getInt(0);
        if (magic != BIGWIG_MAGIC && magic != BIGBED_MAGIC) {
            order = ByteOrder.BIG_ENDIAN;
            magic = header.order(order).getInt(0);
        }
        chromTreeOffset = header.order(order).getLong(8);
    }

    public boolean isBigWigFile() {
        return magic == BIGWIG_MAGIC;
    }

    public boolean isBigBedFile() {
        return magic == BIGBED_MAGIC;
    }

    /**
     * The chromosome names in the order of the file's chromosome B+ tree.
     */
    public ArrayList<String> getChromosomeNames() {
        ArrayList<String> names = new ArrayList<String>();
        try {
            ByteBuffer tree = read(chromTreeOffset, 32);
            int keySize = tree.getInt(8);
            readNode(chromTreeOffset + 32, keySize, names);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
        return names;
    }

    private void readNode(long offset, int keySize, ArrayList<String> names) throws IOException {
        ByteBuffer head = read(offset, 4);
        boolean leaf = head.get(0) != 0;
        int count = head.getShort(2) & 0xFFFF;
        ByteBuffer items = read(offset + 4, count * (keySize + 8));
        for (int i = 0; i < count; ++i) {
            int pos = i * (keySize + 8);
            if (leaf) {
                byte[] key = new byte[keySize];
                items.position(pos);
                items.get(key);
                int len = 0;
                while (len < keySize && key[len] != 0) {
                    ++len;
                }
                names.add(new String(key, 0, len, "US-ASCII"));
            } else {
                readNode(items.getLong(pos + keySize), keySize, names);
            }
        }
    }

    private ByteBuffer read(long offset, int n) throws IOException {
        byte[] bytes = new byte[n];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            file.readFully(bytes);
        }
        return ByteBuffer.wrap(bytes).order(order);
    }
}
