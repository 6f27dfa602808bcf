/*
 * STAND-IN FOR TESTS ONLY - not part of the app.
 * Robolectric shadow of android.bluetooth.BluetoothSocket that links the app's Bluetooth link
 * (BluetoothCommunication) to the simulated DLK301 data logger (SimulatedDlk) instead of a radio.
 *
 * Robolectric's own socket streams are java.io.Piped* streams, which fail ("Read end dead") once the
 * short-lived worker thread that last used them has ended. Here both streams are plain byte queues
 * used by no thread of their own:
 *  - app -> DLK: every write() hands its bytes at once to SimulatedDlk.get(), which answers in the
 *    same call (no flush needed);
 *  - DLK -> app: the answers are queued; available() is exact, read() takes what is queued.
 * Robolectric's ShadowBluetoothDevice hands out ONE socket object for every createRfcomm...() call,
 * so close() must not make it unusable: close() drops the link, the next getInputStream() /
 * getOutputStream() opens a fresh one and connect() connects again, as a new real socket would.
 * Registered for every test in src/test/resources/robolectric.properties (shadows=...).
 */
package fr.fentavel.dlk301.stubs;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

@Implements(BluetoothSocket.class)
public class DlkBluetoothSocketShadow extends ShadowBluetoothSocket {
    private Liaison liaison;
    private boolean connecte;

    @Implementation
    protected synchronized InputStream getInputStream() {
        return liaison().versApp;
    }

    @Implementation
    protected synchronized OutputStream getOutputStream() {
        return liaison().versDlk;
    }

    @Implementation
    protected synchronized boolean isConnected() {
        return connecte;
    }

    /** Fails like an unreachable device when there is no simulated DLK or it is out of range. */
    @Implementation
    protected void connect() throws IOException {
        SimulatedDlk dlk = SimulatedDlk.get();
        if (dlk == null || dlk.horsDePortee) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        synchronized (this) {
            liaison();
            connecte = true;
        }
        dlk.connexion();
    }

    @Implementation
    protected synchronized void close() {
        connecte = false;
        if (liaison != null) {
            liaison.versApp.close();
            liaison.versDlk.close();
            liaison = null;
        }
    }

    private Liaison liaison() {
        if (liaison == null) liaison = new Liaison();
        return liaison;
    }

    /** One opened link: the two streams of the socket. */
    private static final class Liaison {
        final FileOctets versApp = new FileOctets();
        final VersDlk versDlk = new VersDlk(versApp);
    }

    /** DLK -> app: a byte queue read by the app. */
    static final class FileOctets extends InputStream {
        private byte[] tampon = new byte[4096];
        private int debut, fin;
        private boolean fermee;

        synchronized void deposer(byte[] octets) {
            if (fermee) return;
            if (fin + octets.length > tampon.length) {
                int n = fin - debut;
                byte[] t = tampon.length >= 2 * (n + octets.length) ? tampon : new byte[2 * (n + octets.length)];
                System.arraycopy(tampon, debut, t, 0, n);
                tampon = t;
                debut = 0;
                fin = n;
            }
            System.arraycopy(octets, 0, tampon, fin, octets.length);
            fin += octets.length;
            notifyAll();
        }

        @Override
        public synchronized int available() throws IOException {
            verifier();
            return fin - debut;
        }

        @Override
        public int read() throws IOException {
            byte[] un = new byte[1];
            return read(un, 0, 1) < 0 ? -1 : un[0] & 0xFF;
        }

        /** Blocks, like a socket, only when nothing is queued. */
        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            while (fin == debut) {
                verifier();
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            int n = Math.min(len, fin - debut);
            System.arraycopy(tampon, debut, b, off, n);
            debut += n;
            if (debut == fin) debut = fin = 0;
            return n;
        }

        @Override
        public synchronized void close() {
            fermee = true;
            notifyAll();
        }

        private void verifier() throws IOException {
            if (fermee) throw new IOException("socket closed");
        }
    }

    /** app -> DLK: each write goes straight to the current simulated DLK, which answers into versApp. */
    static final class VersDlk extends OutputStream {
        private final FileOctets versApp;
        private volatile boolean fermee;

        VersDlk(FileOctets versApp) {
            this.versApp = versApp;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (fermee) throw new IOException("socket closed");
            SimulatedDlk dlk = SimulatedDlk.get();
            if (dlk != null) dlk.recevoir(b, off, len, versApp::deposer);
        }

        @Override
        public void flush() throws IOException {
            if (fermee) throw new IOException("socket closed");
        }

        @Override
        public void close() {
            fermee = true;
        }
    }
}
