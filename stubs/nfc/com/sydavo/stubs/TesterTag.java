package com.sydavo.stubs;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the PV tester's NFC tag (a device): a Robolectric shadow of NfcV that answers the
 * ISO 15693 read single block requests (0x20, and 0x30 with a two-byte block number) from a tag
 * memory image. The image is a text file with one line of hex text per 4-byte block, named by the
 * system property pvlink.tag. A block past the image gets the error response.
 */
@Implements(NfcV.class)
public class TesterTag extends ShadowBasicTagTechnology {

    public static final String IMAGE_PROPERTY = "pvlink.tag";

    private static final byte[] ERROR_RESPONSE = {0x01, 0x10};

    @Implementation
    protected byte[] transceive(byte[] request) throws IOException {
        List<String> blocks = Files.readAllLines(Paths.get(System.getProperty(IMAGE_PROPERTY)));
        int block;
        if (request[1] == 0x20) {
            block = request[2] & 0xFF;
        } else if (request[1] == 0x30) {
            block = (request[2] & 0xFF) | (request[3] & 0xFF) << 8;
        } else {
            return ERROR_RESPONSE;
        }
        if (block >= blocks.size()) {
            return ERROR_RESPONSE;
        }
        String hex = blocks.get(block).replace(" ", "");
        byte[] response = new byte[hex.length() / 2 + 1];
        for (int i = 1; i < response.length; i++) {
            response[i] = (byte) Integer.parseInt(hex.substring(2 * i - 2, 2 * i), 16);
        }
        return response;
    }
}
