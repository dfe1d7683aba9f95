/*
 * Runs a background thread that receives UDP datagrams on a fixed local address and port, passes
 * each through an HLS media segment decrypter, and logs a packet count, the decrypted length, a
 * byte sum and hex dumps of input and output. The instance initializer resolves the bind address
 * before runUdpServer uses it, and two static helpers format and total byte arrays.
 */
package com.tordanor.media_ui.players.exo.old_experiment;

import android.util.Log;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.media.MediaSegmentDecrypter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ExpressPlayUtils {


    /**
     * Sizes both the receive and output buffers, so a longer datagram is truncated by receive.
     */
    private static int MAX_PACKET_SIZE = 2000;


    private static final String UDP_SERVER_ADDRESS = "192.168.0.133";
    private static final int UDP_SERVER_PORT = 11000;
    private static String ms3_url = "ms3://ms3.staging.expressplay.com:8443/hms/ms3/rights/?b=YOUR_MS3_TOKEN#none";

    /**
     * Stays null if resolution fails, and the socket then binds to the wildcard address.
     */
    InetAddress UDP_SERVER;

    {try {
        UDP_SERVER = InetAddress.getByName(UDP_SERVER_ADDRESS);
    } catch (UnknownHostException e) {
        e.printStackTrace();
    }}

    public void runUdpServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket serverSocket = null;
                try {

                    byte[] receiveData = new byte[MAX_PACKET_SIZE];
                    DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
                    serverSocket = new DatagramSocket(UDP_SERVER_PORT, UDP_SERVER);

                    byte[] decrypted;
                    decrypted = new byte[MAX_PACKET_SIZE];

                    MediaSegmentDecrypter decrypter = null;
                    decrypter = new MediaSegmentDecrypter(ms3_url, MediaSegmentDecrypter.Type.HLS);
                    int packetNum = 0;
                    MediaSegmentDecrypter.HlsInitData p = new MediaSegmentDecrypter.HlsInitData();
                    p.ext_x_key_line = "#EXT-X-KEY:METHOD=AES-128,IV=0x00000000000000000000000000000000,URI=\"urn:marlin-drm\",CID=\"cid:marlin#Suniversal@deadbeef\"";
                    p.segment_number = 0;

                    while (true) {

                        // Runs before every packet with the same init data, so each datagram
                        // starts from the same key line and segment number.
                        decrypter.init(p);
                        // Waiting for UDP packet from server...
                        packet = new DatagramPacket(receiveData, receiveData.length);
                        serverSocket.receive(packet);
                        int len = packet.getLength();
                        ++packetNum;
                        // The first call writes output at the start of decrypted. The second, with
                        // null input, writes after it into the remaining space. Adding its count
                        // makes bytes the total output length.
                        int bytes = decrypter.decrypt(receiveData, 0, len,
                                decrypted, 0, decrypted.length);
                        bytes += decrypter.decrypt(null, 0, packet.getLength(),
                                decrypted, bytes, decrypted.length - bytes);


                        String streamData = bytesToHex(decrypted, bytes);
                        String streamInData = bytesToHex(receiveData, packet.getLength());

                        // The loop has no exit, so the thread ends only through an exception.
                        Log.i("UDP ", "packet=" + packetNum + " length=" + bytes + " sum=" + checkSum(bytes, decrypted) + " hexIn= " + streamInData + " hexOut= " + streamData);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException | ErrorCodeException e) {
                    e.printStackTrace();
                } finally {
                    // Releases the port whenever receive or decrypt throws.
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                }
            }
        }).

                start();
    }

    // do sum the values
    private static int checkSum(int counter, byte[] bytes) {
        int sum = 0;
        for (int i = 0; i < counter; i++) {
            // Masking treats each byte as 0..255, so byte -1 adds 255.
            sum += ((int) bytes[i]) & 0xFF;
        }
        return sum;
    }

    // do bytes to hex
    private static String bytesToHex(byte[] bytes, int counter) {
        String streamData = "";
        // Each byte adds two uppercase hex digits and a space, so {10, -1} gives "0A FF ".
        for (int i = 0; i < counter; i++)
            streamData += String.format("%02X", bytes[i]) + " ";
        return streamData;
    }
}
