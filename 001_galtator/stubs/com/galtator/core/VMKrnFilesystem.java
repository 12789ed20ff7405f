// Stand-in for the native library "native-lib" (its image file system: the system image of a KERNEL-tag ROM),
// which can't be had here. The image is a plain list of entries (name, size, bytes): unpack writes them out under
// the mount folder, the edits change that folder, pack writes it back; an inode gives a file's place in the image.
package com.galtator.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class VMKrnFilesystem {
    public File image;
    public File mountDir;

    public boolean init(String imagePath, String mountPath, int flags) {
        image = new File(imagePath);
        mountDir = new File(mountPath);
        return image.isFile() && mountDir.isDirectory();
    }

    public boolean unpack() {
        try (DataInputStream in = new DataInputStream(new FileInputStream(image))) {
            while (true) {
                String name;
                try {
                    name = in.readUTF();
                } catch (EOFException end) {
                    return true;
                }
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                File file = new File(mountDir, name);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), data);
            }
        } catch (IOException e) {
            return false;
        }
    }

    public boolean pack() {
        List<File> files = new ArrayList<>();
        collect(mountDir, files);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(image))) {
            for (File file : files) {
                byte[] data = Files.readAllBytes(file.toPath());
                out.writeUTF(file.getAbsolutePath().substring(mountDir.getAbsolutePath().length()));
                out.writeInt(data.length);
                out.write(data);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    public void close() {
    }

    /** Adds the files under dir to the unpacked image, at the same relative paths. */
    public boolean walkDirForInstallPlugin(String dir) {
        List<File> files = new ArrayList<>();
        File root = new File(dir);
        collect(root, files);
        for (File file : files) {
            if (!modFile(file.getAbsolutePath(), file.getAbsolutePath().substring(root.getAbsolutePath().length()), null)) {
                return false;
            }
        }
        return true;
    }

    public boolean modFile(String source, String pathInImage, Object attributes) {
        try {
            File target = new File(mountDir, pathInImage);
            target.getParentFile().mkdirs();
            Files.copy(new File(source).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean rmFile(String pathInImage) {
        return new File(mountDir, pathInImage).delete();
    }

    public boolean rmDir(String pathInImage) {
        return new File(mountDir, pathInImage).delete();
    }

    /** Puts the inode of the image's file at path into buffer (see Inode); false when there is none. */
    public boolean getInodeByPath(String path, byte[] buffer) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(image))) {
            long position = 0;
            while (true) {
                String name = in.readUTF();
                int size = in.readInt();
                position += 2 + name.getBytes("UTF-8").length + 4;
                if (name.equals(path)) {
                    ByteBuffer.wrap(buffer).putLong(position).putInt(size);
                    return true;
                }
                in.skipNBytes(size);
                position += size;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** A file's place in the image: where its bytes start, and how many. */
    public static class Inode {
        public long offset;
        public int size;

        public byte[] createBuffer() {
            return new byte[12];
        }

        public void parse(byte[] buffer) {
            ByteBuffer data = ByteBuffer.wrap(buffer);
            offset = data.getLong();
            size = data.getInt();
        }

        public long getOffset() {
            return offset;
        }

        public int getSize() {
            return size;
        }
    }
}
