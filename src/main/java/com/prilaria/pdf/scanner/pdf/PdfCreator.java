/*
 * Writes a PDF by hand: the header, a catalog (object 1), a page tree (object 2), then three
 * objects per image (page, content stream, image), and last a cross-reference table of byte
 * offsets. write adds every byte it writes to offset, and object records where each object starts,
 * so the table at the end can point to them all. One instance serves one create, since offset and
 * offsets are never reset.
 */
package com.prilaria.pdf.scanner.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a PDF with one page per image, in list order, each page the image's size in points and
 * the JPEG data embedded as it is (other images are first compressed to JPEG).
 */
public class PdfCreator {
    public interface Callback {
        void onComplete(boolean success, String path);
    }

    private volatile boolean cancelled;
    private OutputStream out;
    private long offset;
    private final List<Long> offsets = new ArrayList<>();

    public void cancel() {
        cancelled = true;
    }

    /**
     * False, with no file left behind, when an image can't be read or when cancelled.
     */
    public boolean create(List<String> paths, File file) {
        file.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(file)) {
            out = stream;
            write("%PDF-1.4\n");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < paths.size(); i++) {
                // Page objects are numbered 3, 6, 9 and on, each image taking three numbers; two
                // images give "3 0 R 6 0 R ".
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            object("<< /Type /Catalog /Pages 2 0 R >>");
            object("<< /Type /Pages /Kids [" + kids + "] /Count " + paths.size() + " >>");
            for (String path : paths) {
                writePage(path);
                if (cancelled) {
                    throw new IOException("cancelled");
                }
            }
            long xref = offset;
            // Entry 0 is the free entry the format requires; each entry is exactly 20 bytes, as
            // the offsets below are padded to 10 digits.
            write("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (long at : offsets) {
                write(String.format("%010d 00000 n \n", at));
            }
            write("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            return true;
        } catch (IOException | RuntimeException e) {
            // Catching RuntimeException as well turns an undecodable image into false:
            // decodeByteArray returns null and compress then throws.
            file.delete();
            return false;
        }
    }

    private void writePage(String path) throws IOException {
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // Bytes that don't begin with the JPEG start marker are decoded and compressed to JPEG at
        // quality 90, so every page can be embedded with DCTDecode.
        if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            ByteArrayOutputStream converted = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, converted);
            jpeg = converted.toByteArray();
        }
        // The frame header (SOFn) holds the height, the width and the number of colour components.
        int at = 2;
        // Walks segment by segment from just after the start marker; each stored length counts its
        // own two bytes but not the two marker bytes, hence the 2 +.
        while (at + 9 < jpeg.length && (jpeg[at] & 0xff) == 0xff) {
            int marker = jpeg[at + 1] & 0xff;
            // The three excluded markers fall in the same range but carry no frame header, so they
            // are skipped like any other segment.
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                break;
            }
            at += 2 + ((jpeg[at + 2] & 0xff) << 8 | (jpeg[at + 3] & 0xff));
        }
        if (at + 9 >= jpeg.length || (jpeg[at] & 0xff) != 0xff) {
            throw new IOException("unreadable image " + path);
        }
        // Both values are big-endian 16-bit: bytes 0x04 0x38 give 4 × 256 + 56 = 1080.
        int height = (jpeg[at + 5] & 0xff) << 8 | (jpeg[at + 6] & 0xff);
        int width = (jpeg[at + 7] & 0xff) << 8 | (jpeg[at + 8] & 0xff);
        int components = jpeg[at + 9];
        String colorSpace = components == 1 ? "/DeviceGray" : components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
        // For the first image offsets holds 2 entries, so the page is object 3, its content 4 and
        // its image 5.
        int page = offsets.size() + 1;
        object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /XObject"
                + " << /Im0 " + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>");
        // The matrix scales the unit-square image to width × height points, so it fills the
        // MediaBox.
        String content = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
        object("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        offsets.add(offset);
        write((page + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                + " /ColorSpace " + colorSpace + " /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length
                + " >>\nstream\n");
        // The JPEG bytes bypass write, so offset is advanced here by hand.
        out.write(jpeg);
        offset += jpeg.length;
        write("\nendstream\nendobj\n");
    }

    private void object(String body) throws IOException {
        offsets.add(offset);
        write(offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private void write(String text) throws IOException {
        // ISO-8859-1 maps each char to one byte, keeping offset equal to the bytes written so far.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes);
        offset += bytes.length;
    }
}
