/*
 * Stand-in for the maker's licence client library, which no registry serves. Written from its
 * callers in this project. It stands in for a licence server and always refuses: every
 * verification calls the failure listener, and nothing makes it call the success listener.
 */
package com.obroro.licensesclient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JLicenseService {

    private final String packageName;
    private final String serial = machineKey();

    JLicenseService(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Verifies the licence of the module with this code now; no licence server is reachable, so
     * the verification is refused.
     */
    public void scheduleVerification(String code, ILicenseSuccessListener successListener, ILicenseFailureListener failureListener) {
        failureListener.onFailure(new JFailureReason("No licence for module " + code + " of " + packageName
                + " on system key " + getSerial() + ": the licence server refused it"));
    }

    /**
     * The system key of this machine, the same on every call.
     */
    public String getSerial() {
        return serial;
    }

    /**
     * A digest of the machine's host name, operating system and processor architecture.
     */
    private static String machineKey() {
        String machine;
        try {
            machine = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            machine = "localhost";
        }
        machine += "|" + System.getProperty("os.name") + "|" + System.getProperty("os.arch");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(machine.getBytes(StandardCharsets.UTF_8));
            StringBuilder serial = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                if (i > 0 && i % 2 == 0) {
                    serial.append('-');
                }
                serial.append(String.format("%02X", digest[i]));
            }
            return serial.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
