package com.tordanor.media_ui.players.exo.expressplay;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.media.MediaSegmentDecrypter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Objects;

/**
 * A UDP data source that decrypts each received packet with a Marlin HLS segment decrypter.
 */
public class ExpressPlayUdpDataSource extends BaseDataSource {

    private static final String UDP_SERVER_ADDRESS = "192.168.0.133";
    private static final int UDP_SERVER_PORT = 11000;

    /**
     * The default socket timeout, in milliseconds.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT_MILLIS = 8 * 1000;
    /**
     * The default maximum datagram packet size, in bytes.
     */
    public static final int DEFAULT_MAX_PACKET_SIZE = 2000;

    public static final class UdpDataSourceException extends IOException {

        public UdpDataSourceException(IOException cause) {
            super(cause);
        }

    }

    private final int socketTimeoutMillis;
    /** Holds the received (encrypted) packet; decryptBuffer holds its decrypted content. */
    private final byte[] packetBuffer;
    private final byte[] decryptBuffer;
    private final DatagramPacket packet;

    private Uri uri;
    private InetAddress address;
    private InetSocketAddress socketAddress;
    private MulticastSocket multicastSocket;
    private DatagramSocket socket;

    private boolean opened;

    /**
     * Decrypted bytes of the current packet not yet returned by read(). Zero means the next read()
     * receives a new datagram.
     */
    private int packetRemaining;
    ///////////////////////////////////////CYPHER_DATA
    private String ms3_url;
    private String iv;
    private String contentId;

    private MediaSegmentDecrypter msd;
    private MediaSegmentDecrypter.HlsInitData hls_init_data;
    private final StringBuilder keyLineStringBuilder = new StringBuilder();

    private Long pkts_counter = 0L;
    private int sizeDecrypted = 0;
    private int sum = 0;

    /**
     * Creates a new instance.
     */
    public ExpressPlayUdpDataSource() {
        this(DEFAULT_MAX_PACKET_SIZE);
    }

    /**
     * @param maxPacketSize The maximum datagram packet size, in bytes.
     */
    public ExpressPlayUdpDataSource(int maxPacketSize) {
        this(maxPacketSize, DEFAULT_SOCKET_TIMEOUT_MILLIS);
    }

    public ExpressPlayUdpDataSource(String ms3_url, String iv, String contentId) {
        this(DEFAULT_MAX_PACKET_SIZE);
        setDrmParams(ms3_url, iv, contentId);
    }

    /**
     * These values are read only in open(), so a change takes effect on the next open.
     */
    public void setDrmParams(String ms3_url, String iv, String contentId){
        this.ms3_url = ms3_url;
        this.iv = iv;
        this.contentId = contentId;
    }

    /**
     * @param maxPacketSize        The maximum datagram packet size, in bytes.
     * @param socketTimeoutMillis The socket timeout in milliseconds. A timeout of zero is interpreted
     *                             as an infinite timeout.
     */
    public ExpressPlayUdpDataSource(int maxPacketSize, int socketTimeoutMillis) {
        // true marks this source as a network source for transfer-listener callbacks.
        super(true);
        this.socketTimeoutMillis = socketTimeoutMillis;
        this.packetBuffer = new byte[maxPacketSize];
        // Same size as packetBuffer, so one datagram's decrypted output must fit in maxPacketSize
        // bytes.
        this.decryptBuffer = new byte[maxPacketSize];
        packet = new DatagramPacket(packetBuffer, 0, maxPacketSize);
    }

    @Override
    public long open(DataSpec dataSpec) throws UdpDataSource.UdpDataSourceException {
        try {
            // A new decrypter is created on every open(), from ms3_url, for HLS segments.
            msd = new MediaSegmentDecrypter(ms3_url, MediaSegmentDecrypter.Type.HLS);
        } catch (ErrorCodeException e) {
            throw new UdpDataSource.UdpDataSourceException(e, 400);
        }
        hls_init_data = new MediaSegmentDecrypter.HlsInitData();
        // The builder is reused across opens, so it is cleared first. Example: iv "1A2B" and
        // contentId "c1" give #EXT-X-KEY:METHOD=AES-128,IV=0x1A2B,URI="urn:marlin-drm",CID="c1".
        // The iv must not carry its own 0x prefix.
        keyLineStringBuilder.setLength(0);
        keyLineStringBuilder.append("#EXT-X-KEY:METHOD=AES-128,IV=0x");
        keyLineStringBuilder.append(iv);
        keyLineStringBuilder.append(",URI=\"urn:marlin-drm\",CID=\"");
        keyLineStringBuilder.append(contentId);
        keyLineStringBuilder.append("\"");
        hls_init_data.ext_x_key_line = keyLineStringBuilder.toString();
        hls_init_data.segment_number = 0;

        uri = dataSpec.uri;
        String host = uri.getHost();
        int port = uri.getPort();

        // Must come before transferStarted(), and transferEnded() in close() pairs with both.
        transferInitializing(dataSpec);

        try {
            address = InetAddress.getByName(host);
            socketAddress = new InetSocketAddress(address, port);
            // For a multicast host, the socket binds to the group address and port, then joins the
            // group. socket aliases it, so close() releases both.
            if (address.isMulticastAddress()) {
                multicastSocket = new MulticastSocket(socketAddress);
                multicastSocket.joinGroup(address);
                socket = multicastSocket;
            } else {
                // For a unicast host, the socket binds locally to the URI's host and port, so the
                // host must be a local address.
                socket = new DatagramSocket(port, address);
            }
        } catch (IOException e) {
            throw new UdpDataSource.UdpDataSourceException(e, 400);
        }

        try {
            // A timeout of zero makes receive() block indefinitely.
            socket.setSoTimeout(socketTimeoutMillis);
        } catch (SocketException e) {
            throw new UdpDataSource.UdpDataSourceException(Objects.requireNonNull(e.getCause()), 400);
        }

        opened = true;

        transferStarted(dataSpec);
        // The length is unknown, so the stream runs until close().
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns at once without touching the socket.
        if (readLength == 0) {
            return 0;
        } else if (packetRemaining == 0) {
            try {
                // The decrypter is reset to the same key line and segment 0 before every datagram,
                // so each packet is decrypted on its own.
                msd.init(hls_init_data);
                /* We've read all of the data from the current packet. Get another. */
                socket.receive(packet);
                pkts_counter += 1L;
                // Decrypt the received packet, then flush the decrypter's remaining output
                sizeDecrypted  = this.msd.decrypt(packetBuffer, 0, packet.getLength(), decryptBuffer, 0, decryptBuffer.length);
                // Writes at offset sizeDecrypted into the space left, so the total stays within
                // decryptBuffer.
                sizeDecrypted += this.msd.decrypt(null, 0, packet.getLength(),
                                                  decryptBuffer, sizeDecrypted, decryptBuffer.length - sizeDecrypted);
            } catch (IOException| ErrorCodeException e) {
                throw new UdpDataSource.UdpDataSourceException(e, 400);
            }
            packetRemaining = sizeDecrypted;
            // Reported once per packet, for the whole decrypted length, before any of it is copied
            // out.
            bytesTransferred(packetRemaining);
        }
        // Example: for 1316 decrypted bytes with 1000 bytes already read, packetRemaining is 316 and
        // the copy starts at offset 1000.
        int packetOffset = sizeDecrypted - packetRemaining;
        // A single read never spans two packets.
        int bytesToRead = Math.min(packetRemaining, readLength);
        System.arraycopy(decryptBuffer, packetOffset, buffer, offset, bytesToRead);
        packetRemaining -= bytesToRead;
        return bytesToRead;
    }

    /**
     *  Вычисление контрольной суммы поля данных IP-пакета
     * @param len - длина
     * @param packet - буфер с содержимым пакета
     * @return - контрольная сумма
     */
    private static int checkSum(int len, byte[] packet)
    {
        // A plain sum of byte values treated as unsigned (0xFF adds 255, not -1), with no
        // ones'-complement folding. Example: {0xFF, 0x01} gives 256.
        int sum = 0;
        for (int i = 0; i < len; ++i) {
            sum += packet[i] & 0xFF;
        }
        return sum;
    }

    /**
     * Функция преобразования массива байт в его HEX-представление
     * @param bytes - массив байт
     * @param size - количество байт для преобразования
     * @return - строка в HEX-представлении
     */
    private static String bytesToHex(byte[] bytes, int size) {
        // Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF} gives "0A FF ",
        // trailing space included. size must not exceed bytes.length.
        String hexString = "";
        for (int i = 0; i < size; i++) {
            String s = String.format("%02X", bytes[i]);
            hexString += s + " ";
        }
        return hexString;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        uri = null;
        // Leaves the group before the socket is closed, because leaving needs an open socket.
        if (multicastSocket != null) {
            try {
                multicastSocket.leaveGroup(address);
            } catch (IOException e) {
                // Do nothing.
            }
            multicastSocket = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        address = null;
        socketAddress = null;
        // Reset so that the first read after a reopen receives a fresh packet.
        packetRemaining = 0;
        // transferEnded() runs only after a completed open(), so a failed open or a repeated
        // close() reports nothing.
        if (opened) {
            opened = false;
            transferEnded();
        }
    }
}
