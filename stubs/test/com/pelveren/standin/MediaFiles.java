/*
 * Produces in-memory JPEG and MP4 byte arrays. The jpeg method shades one colour from half to full
 * brightness down the rows and encodes the result through ImageIO. The mp4 method encodes each
 * frame as an H.264 IDR slice of I_PCM macroblocks. Each macroblock holds raw luma with a striped
 * pattern that shifts with frame and macroblock, capped at 235, plus flat chroma at 128. The
 * frames are written length-prefixed into mdat as one chunk, and ftyp and moov boxes are added in
 * front. The moov box is built twice because the stco chunk offset depends on moov's own size; the
 * second pass reuses the first pass's length, since the offset value never changes the box size.
 * Bits writes fields most-significant bit first, with Exp-Golomb ue/se coding, and nal inserts
 * emulation prevention bytes after two zero bytes.
 */
package com.pelveren.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in part: makes the camera's media files. JPEG through javax.imageio; MP4 as an ISO media
 * file with one H.264 (Baseline) video track whose frames are IDR pictures of I_PCM macroblocks,
 * i.e. raw samples that any H.264 decoder shows as they are.
 */
final class MediaFiles {

    private MediaFiles() {
    }

    /** A width x height JPEG of the colour rgb, shaded from top to bottom. */
    static byte[] jpeg(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            int shade = 128 + 127 * y / Math.max(1, height - 1);
            int r = ((rgb >> 16) & 0xff) * shade / 255, g = ((rgb >> 8) & 0xff) * shade / 255, b = (rgb & 0xff) * shade / 255;
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
        return out.toByteArray();
    }

    /** An MP4 of frames pictures (width, height multiples of 16) at fps, brightness luma 16..235. */
    static byte[] mp4(int width, int height, int frames, int fps, int luma) throws IOException {
        byte[] sps = sps(width, height), pps = pps();
        int mbs = (width / 16) * (height / 16);
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        int[] sizes = new int[frames];
        for (int i = 0; i < frames; i++) {
            byte[] nal = idrSlice(mbs, i, luma);
            DataOutputStream d = new DataOutputStream(mdat);
            d.writeInt(nal.length);
            d.write(nal);
            sizes[i] = nal.length + 4;
        }
        int timescale = 1000, delta = timescale / fps, duration = delta * frames;
        byte[] ftyp = box("ftyp", "isom".getBytes(), ints(0x200), "isomiso2avc1mp41".getBytes());
        byte[] moov = moov(width, height, sizes, timescale, delta, duration, sps, pps, 0);
        moov = moov(width, height, sizes, timescale, delta, duration, sps, pps, ftyp.length + moov.length + 8);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(ftyp);
        file.write(moov);
        file.write(box("mdat", mdat.toByteArray()));
        return file.toByteArray();
    }

    private static byte[] moov(int w, int h, int[] sizes, int timescale, int delta, int duration, byte[] sps, byte[] pps,
                               int chunkOffset) throws IOException {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = box("mvhd", ints(0, 0, 0, timescale, duration, 0x10000), shorts(0x100, 0), ints(0, 0), ints(matrix),
                ints(0, 0, 0, 0, 0, 0), ints(2));
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, duration, 0, 0), shorts(0, 0, 0, 0), ints(matrix), ints(w << 16, h << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, timescale, duration), shorts(0x55c4, 0));
        byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes(), ints(0, 0, 0), "VideoHandler\0".getBytes());
        byte[] vmhd = box("vmhd", ints(1), shorts(0, 0, 0, 0));
        byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
        byte[] avcC = box("avcC", new byte[]{1, 66, (byte) 0xc0, 10, (byte) 0xff, (byte) 0xe1}, shorts(sps.length), sps,
                new byte[]{1}, shorts(pps.length), pps);
        byte[] avc1 = box("avc1", new byte[6], shorts(1, 0, 0), ints(0, 0, 0), shorts(w, h), ints(0x480000, 0x480000, 0),
                shorts(1), new byte[32], shorts(0x18, 0xffff), avcC);
        byte[] stsd = box("stsd", ints(0, 1), avc1);
        byte[] stts = box("stts", ints(0, 1, sizes.length, delta));
        byte[] stsc = box("stsc", ints(0, 1, 1, sizes.length, 1));
        int[] stszFields = new int[sizes.length + 3];
        stszFields[2] = sizes.length;
        System.arraycopy(sizes, 0, stszFields, 3, sizes.length);
        byte[] stsz = box("stsz", ints(stszFields));
        byte[] stco = box("stco", ints(0, 1, chunkOffset));
        byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
        byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", vmhd, dinf, stbl)));
        return box("moov", mvhd, trak);
    }

    private static byte[] sps(int width, int height) {
        Bits b = new Bits();
        b.u(8, 66);            // profile_idc: Baseline
        b.u(8, 0xc0);          // constraint_set0/1
        b.u(8, 10);            // level_idc
        b.ue(0);               // seq_parameter_set_id
        b.ue(0);               // log2_max_frame_num_minus4
        b.ue(2);               // pic_order_cnt_type
        b.ue(1);               // max_num_ref_frames
        b.u(1, 0);             // gaps_in_frame_num_value_allowed_flag
        b.ue(width / 16 - 1);
        b.ue(height / 16 - 1);
        b.u(1, 1);             // frame_mbs_only_flag
        b.u(1, 1);             // direct_8x8_inference_flag
        b.u(1, 0);             // frame_cropping_flag
        b.u(1, 0);             // vui_parameters_present_flag
        b.trailing();
        return b.nal(0x67);
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0);               // pic_parameter_set_id
        b.ue(0);               // seq_parameter_set_id
        b.u(1, 0);             // entropy_coding_mode_flag: CAVLC
        b.u(1, 0);             // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);               // num_slice_groups_minus1
        b.ue(0);               // num_ref_idx_l0_default_active_minus1
        b.ue(0);               // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);             // weighted_pred_flag
        b.u(2, 0);             // weighted_bipred_idc
        b.se(0);               // pic_init_qp_minus26
        b.se(0);               // pic_init_qs_minus26
        b.se(0);               // chroma_qp_index_offset
        b.u(1, 0);             // deblocking_filter_control_present_flag
        b.u(1, 0);             // constrained_intra_pred_flag
        b.u(1, 0);             // redundant_pic_cnt_present_flag
        b.trailing();
        return b.nal(0x68);
    }

    private static byte[] idrSlice(int mbs, int frame, int luma) {
        Bits b = new Bits();
        b.ue(0);               // first_mb_in_slice
        b.ue(7);               // slice_type: I
        b.ue(0);               // pic_parameter_set_id
        b.u(4, 0);             // frame_num
        b.ue(frame % 2);       // idr_pic_id: differs between neighbouring IDR pictures
        b.u(1, 0);             // no_output_of_prior_pics_flag
        b.u(1, 0);             // long_term_reference_flag
        b.se(0);               // slice_qp_delta
        for (int mb = 0; mb < mbs; mb++) {
            b.ue(25);          // mb_type: I_PCM
            b.align();
            for (int i = 0; i < 256; i++) {
                b.u(8, Math.min(235, luma + ((i / 16 + frame * 4 + mb * 8) % 32)));
            }
            for (int i = 0; i < 128; i++) {
                b.u(8, 128);
            }
        }
        b.trailing();
        return b.nal(0x65);
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        d.writeInt(size);
        d.writeBytes(type);
        for (byte[] part : parts) {
            d.write(part);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < 4; k++) {
                out[i * 4 + k] = (byte) (values[i] >>> (24 - 8 * k));
            }
        }
        return out;
    }

    private static byte[] shorts(int... values) {
        byte[] out = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            out[i * 2] = (byte) (values[i] >>> 8);
            out[i * 2 + 1] = (byte) values[i];
        }
        return out;
    }

    /** Writes an H.264 RBSP bit by bit. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >>> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(length - 1, 0);
            u(length, value + 1);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        void trailing() {
            u(1, 1);
            align();
        }

        /** The NAL unit: header byte, then the RBSP with emulation prevention bytes. */
        byte[] nal(int header) {
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte b : out.toByteArray()) {
                if (zeros >= 2 && (b & 0xff) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }
}
