/*
 * Keeps one Bluetooth RFCOMM link to a bonded device in static fields and moves bytes over it.
 * BluetoothConnect1 picks a bonded device by name, stores it in devicesConnected and connects;
 * BluetoothConnect retries up to five times against that stored device while publishing progress
 * through VariableGeneral. Once either one sets Bluetooth_Busy, the send methods write to
 * socketOutput and the receive methods poll socketInput. BluetoothDisconnect closes everything,
 * clears the flag and sets VariableGeneral.StopProgress; both send methods and
 * Attendre_Reception_Bluetooth1 call it on failure, and errors are mostly reported by appending to
 * VariableGeneral text fields rather than thrown.
 */
package fr.fentavel.dlk301;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Teste et ferme la communication avec le Bluetooth
 */
public class BluetoothCommunication {
    private static final String TAG = "TAG>BT.Communication";
    /**
     * Looked up again on each BluetoothConnect1 call and read only there.
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * The current link. It is null after BluetoothDisconnect and replaced by each connect attempt;
     * isConnected and both connect methods read it.
     */
    public static BluetoothSocket bluetoothSocket;
    /**
     * BluetoothConnect1 sets it when a bonded name matches; BluetoothConnect reuses it and does
     * not search for a device itself.
     */
    public static BluetoothDevice devicesConnected;
    /**
     * Streams taken from bluetoothSocket: receive methods read socketInput and send methods write
     * socketOutput. BluetoothDisconnect nulls both.
     */
    public static InputStream socketInput;
    public static OutputStream socketOutput;
    public static InputStream receiveStream;
    public static OutputStream sendStream;
    /**
     * Holds only the bytes of the last chunk read. Each receive method resets it to an empty array
     * first, so after a timeout or a missing link callers see length 0.
     */
    public static byte[] bufferReception = new byte[255];
    /**
     * True only between a successful connect path and the next BluetoothDisconnect; the send and
     * receive methods return false at once while it is false.
     */
    public static boolean Bluetooth_Busy;
    /**
     * Text accumulated over all chunks of one Attendre_Reception_Bluetooth1 call, decoded with the
     * platform default charset; the other receive method leaves it untouched.
     */
    public static String dataReception;
    private final UUID UUID_Application = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Finds the device by name and connects in a single attempt, returning true once the streams
     * are bound. Any existing link is torn down first, so its streams and socket are not left
     * open.
     */
    public static synchronized boolean BluetoothConnect1() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Bluetooth_Busy) {
            BluetoothDisconnect();
        }
        // Ntry starts at 0 and the bound is 1, so the loop body runs once and the method then
        // returns false.
        int Ntry = 0;
        while (Ntry < 1) {
            // A disabled adapter is switched on and given two seconds before its bonded devices
            // are listed; a null adapter skips this step.
            if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled())) {
                bluetoothAdapter.enable();

                try {
                    Thread.sleep(2000); //attendre la mise en service du bluetooth
                } catch (InterruptedException e) {
                    Log.e(TAG, "ActiveBT.Sleep.catch", e);
                }
            }
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            BluetoothDevice[] arrayDevices = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);

            // connexion avec le DLK301-PROT
            for (int i = 0; i < arrayDevices.length; i++) {
                // Takes the first bonded device whose name contains the fixed string; the break
                // means later matches are ignored.
                if (arrayDevices[i].getName().contains("DLK301-PROT1")) {
                    devicesConnected = arrayDevices[i];
                    try {
                        bluetoothSocket = devicesConnected.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    } catch (IOException e) {
                        Log.e(TAG, "CreateRFcomm.UUID.catch", e);
                    }
                    break;
                }
            }
            // No bonded device matched (or its socket could not be made): no link.
            if (bluetoothSocket == null) return false;

            System.out.println("REMOTE === "+bluetoothSocket.getRemoteDevice());
            // If the new socket already reports a link, the streams are bound without calling
            // connect(); a failure to get them tears the link down and appends the reason to
            // VariableGeneral.messageErreur.
            if (bluetoothSocket.isConnected()) {
                try {
                    socketInput = bluetoothSocket.getInputStream();
                    socketOutput = bluetoothSocket.getOutputStream();
                    Bluetooth_Busy = true;
                    return true;
                } catch (Exception e) {
                    try {
                        BluetoothDisconnect();
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\n erreur Socket.get : " + e.getMessage();
                    } catch (Exception ignored) {
                    }

                    try {
                        Thread.sleep(100);
                    } catch (Exception ignored) {
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread.sleep.catch", e);
            }

            try {
                // Blocks until the link is up or fails. A failure is recorded and closes the
                // socket, and the isConnected() check below decides the result.
                bluetoothSocket.connect();
                System.out.println("COM_3 JC");
                System.out.println("RemoteDevice=" + bluetoothSocket.getRemoteDevice());
                System.out.println("isConnected=" + bluetoothSocket.isConnected());
                System.out.println("COM_4 JC");
                Log.e(TAG, "Connected");
            } catch (IOException ioe) {
                System.out.println("Socket_erreur 1 JC");
                Log.e(TAG, "BT.Connect.catch", ioe);
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\n erreur SocketConnect : " + ioe.getMessage();
                try {
                    bluetoothSocket.close(); // the next call makes a new socket
                } catch (IOException ignored) {
                }
            }

            // Only a live socket gets its streams bound and Bluetooth_Busy set, and that flag is
            // what lets the send and receive methods run.
            if (bluetoothSocket.isConnected()) {
                try {
                    socketInput = bluetoothSocket.getInputStream();
                    socketOutput = bluetoothSocket.getOutputStream();
                    Bluetooth_Busy = true;
                    return true;
                } catch (Exception e) {
                    try {
                        BluetoothDisconnect();
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\n erreur Socket.get : " + e.getMessage();
                    } catch (Exception ignored) {
                    }

                    try {
                        Thread.sleep(100);
                    } catch (Exception ignored) {
                    }
                }
            }
            Ntry += 1;
        }
        return false;
    }

    /**
     * Retries socket creation and connection to devicesConnected up to five times, and each
     * attempt starts from a full disconnect. CntProgress and MessProgress report the stage (20,
     * 40, 60, 80, 90, then 100 on giving up), and StopProgress set while it runs makes it skip the
     * remaining steps.
     */
    public static synchronized boolean BluetoothConnect() {
        boolean bsocket = false;
        byte Ntry = 0;

        // Ntry counts attempts from 1; it is a byte but never goes past 5.
        do {
            Ntry += 1;
            bsocket = false; // each attempt needs its own socket
            VariableGeneral.CntProgress = 20;
            VariableGeneral.MessProgress = "Déconnexion";
            BluetoothDisconnect();
            // BluetoothDisconnect has just set StopProgress to true, so it must be cleared here or
            // every later step of this attempt would be skipped.
            VariableGeneral.StopProgress = false;
            VariableGeneral.CntProgress = 40;
            VariableGeneral.MessProgress = "Déconnecté";

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread.sleep.catch", e);
            }

            VariableGeneral.CntProgress = 60;
            VariableGeneral.MessProgress = "Ouverture du socket " + String.valueOf(Ntry) + "/5";

            if (!VariableGeneral.StopProgress) {

                try {
                    // pref_ModeInsecure chooses the insecure RFCOMM socket variant; both branches
                    // use the same fixed service UUID. A null devicesConnected throws here, and
                    // the attempt counts as failed.
                    if (VariableGeneral.pref_ModeInsecure) {
                        bluetoothSocket = devicesConnected.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    } else {
                        bluetoothSocket = devicesConnected.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    }
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nBsocket = ok";
                    bsocket = true;
                } catch (Exception e) {
                    Log.e(TAG, "createSocket.catch", e);
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nBTcreateSocket !=" + e.getMessage();
                }
            }

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread.sleep.catch", e);
            }

            // Streams are bound before connect(); a failure here clears bsocket, so the connect
            // step is skipped for this attempt.
            if (!VariableGeneral.StopProgress & bsocket) {
                VariableGeneral.CntProgress = 80;
                VariableGeneral.MessProgress = "Attribution des sockets In/out " + String.valueOf(Ntry) + "/5";

                try {
                    socketInput = bluetoothSocket.getInputStream();// lie le flux d'entrée du socket
                    socketOutput = bluetoothSocket.getOutputStream();// et de sortie
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nsocket.InOut = ok";
                } catch (IOException e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nsocket.InOut !=" + e.getMessage();
                    Log.e(TAG, "lire.socketInput et lire.socket.output .catch", e);
                    bsocket = false;
                }
            } else
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nconnect = false";

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread.sleep.catch", e);
            }

            // connect() blocks until the link is up or fails. Success sets Bluetooth_Busy and
            // returns at once, while a failure is only recorded and the loop goes on.
            if (!VariableGeneral.StopProgress & bsocket) {
                try {
                    VariableGeneral.CntProgress = 90;
                    VariableGeneral.MessProgress = "Connexion au Socket Bluetooth " + String.valueOf(Ntry) + "/5";
                    bluetoothSocket.connect();// essaye de connecter le socket
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nsocket.connect = ok";
                    Bluetooth_Busy = true;
                    return true;
                } catch (IOException connectException) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nsocket.connect !=" + connectException.getMessage();
                    Log.e(TAG, "BT.Connect.catch:<" + connectException.getMessage() + ">", connectException);
                }

            } else
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nSocket = false";

            // cinq tentatives au maximum
            if ((Ntry > 4) || VariableGeneral.StopProgress) {
                // Reached after the fifth attempt (Ntry is 5, so 5 > 4) or once StopProgress is
                // set, for example by a BluetoothDisconnect; 100 marks the progress as finished.
                VariableGeneral.CntProgress = 100;
                return false;
            }
            // Only reached when another attempt follows, so the progress count restarts from 0
            // before the next disconnect.
            VariableGeneral.CntProgress = 0;
        } while (true);
    } /*--- FIN BluetoothConnect() ---*/

    /**
     * Reports the state of the static socket; a null socket throws, and the catch turns that into
     * false.
     */
    public boolean isConnected() {
        boolean ret = false;
        try {
            ret = bluetoothSocket.isConnected();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Each close sits in its own try, so a null or already-closed stream does not stop the rest.
     * The fields are then nulled, so the next connect creates fresh ones.
     */
    public static void BluetoothDisconnect() {
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }

        try {
            socketInput.close(); //close input stream
        } catch (Exception ignored) {
        }
        socketInput = null;

        try {
            socketOutput.close(); //close output stream
        } catch (Exception ignored) {
        }
        socketOutput = null;

        try {
            bluetoothSocket.close(); //close socket
        } catch (Exception ignored) {
        }
        Bluetooth_Busy = false;
        bluetoothSocket = null;
        VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT disconnected.";
        // Setting StopProgress makes BluetoothConnect skip its remaining steps, which is why that
        // method clears it right after calling here.
        VariableGeneral.StopProgress = true;
    }// End BluetoothDisconnect()

    /**
     * Polls socketInput until more than intNombre bytes are waiting, then drains them in chunks of
     * up to 4096 bytes into dataReception. Example: intNombre 3 needs at least 4 bytes available.
     * It makes 11 checks with 10 ms sleeps between them, about 100 ms, before it gives up and
     * returns false.
     */
    public static boolean Attendre_Reception_Bluetooth1(int intNombre) {
        int Ntest = 0;
        int Nrecu;
        int Navail;
        byte[] tampon = new byte[4096];
        int TimeOut = 10;

        bufferReception = new byte[0];
        dataReception = "";
        // Without a link it also sets StopProgress, as BluetoothDisconnect does.
        if (!Bluetooth_Busy) {
            VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT recept : busy=0.";
            VariableGeneral.StopProgress = true;
            return false;
        }

        while (true) {
            try {
                Navail = socketInput.available();// attribution des données disponibles en mémoire
                if (Navail > intNombre) {
                    // Reads until the count first reported by available() is used up;
                    // bufferReception keeps only the last chunk, while dataReception gathers all
                    // of them.
                    while (Navail > 0) {
                        Nrecu = socketInput.read(tampon, 0, 4096);// stocke ce qui a été lu dans le buffer tampon
                        VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT recept :" + String.valueOf(Nrecu) + "/" + String.valueOf(Navail);
                        Navail -= Nrecu;
                        if (Nrecu > 0) {
                            bufferReception = new byte[Nrecu];
                            System.arraycopy(tampon, 0, bufferReception, 0, Nrecu);
                            dataReception = dataReception + new String(bufferReception);
                        }
                    }
                    return true;
                }
            } catch (IOException e) {
                // An I/O error here closes the whole link, unlike in Attendre_Reception_Bluetooth.
                Log.e(TAG, "AttendReceptionBT1.catch", e);
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT recept : catch.";
                BluetoothDisconnect();
                return false;
            }

            if (Ntest >= TimeOut) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT recept_1 : tentative +.";
                return false;
            }

            try {
                Thread.sleep(10);
            } catch (Exception ignored) {
            }
            Ntest++;
        }
    }// End static boolean Attendre_Reception_Bluetooth1(int intNombre)

    /**
     * Uses the same polling as Attendre_Reception_Bluetooth1 but takes a single read of at most
     * 255 bytes into bufferReception, so any bytes beyond that stay in the stream for the next
     * call. It leaves dataReception alone and does not disconnect on an I/O error.
     */
    public static boolean Attendre_Reception_Bluetooth(int intNombre) {
        int Ntest = 0;
        int Nrecu;
        byte[] tampon = new byte[255];
        int TimeOut = 10;
        int Navail;

        bufferReception = new byte[0];
        if(!Bluetooth_Busy) {
            VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT.AttendreReception:busy.";
            return false;
        }

        while (true) {
            try {
                Navail = socketInput.available();
                if (Navail > intNombre) {
                    Nrecu = socketInput.read(tampon, 0, 255);
                    VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT.AttendreReception:" + String.valueOf(Nrecu) + "/" + String.valueOf(Navail);
                    // A read that returns 0 or less does not end the call; polling goes on until
                    // the timeout.
                    if (Nrecu > 0) {
                        bufferReception = new byte[Nrecu];
                        System.arraycopy(tampon, 0, bufferReception, 0, Nrecu);
                        VariableGeneral.messageinfo = VariableGeneral.messageinfo + ":" + new String(bufferReception);
                        return true;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "AttendReceptionBT.catch", e);
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT.AttendreReception:catch:" + e.getMessage();
                return false;
            }

            if (Ntest >= TimeOut) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT recept : tentative +.";
                return false;
            }

            try {
                Thread.sleep(10);
            } catch (Exception ignored) {
            }
            Ntest++;
        }
    }// End static boolean Attendre_Reception_Bluetooth(int intNombre)

    /**
     * Writes a full command and flushes it, waiting 25 ms before and 250 ms after, so each
     * successful call takes at least 275 ms. Any exception, including an interrupted wait after
     * the write, disconnects and returns false.
     */
    public static boolean Envoyer_Commande_Bluetooth(byte[] bufferEnvoi) {
        if (!Bluetooth_Busy) {
            VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT.envoyerCommande:busy.";
            return false;
        } else {
            try {
                Thread.sleep(25);
            } catch (Exception e) {
            }
            try {
                socketOutput.write(bufferEnvoi);// écrit le buffer
                socketOutput.flush();       // et le vide
                Thread.sleep(250);
                return true;
            } catch (Exception e) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT.envoyerCommande:catch:" + e.getMessage();
                BluetoothDisconnect();
                return false;
            }
        }
    }// End static boolean Envoyer_Commande_Bluetooth(byte[] bufferEnvoi)

    /**
     * Writes the bytes with no flush and no delay; a write failure disconnects the link as in
     * Envoyer_Commande_Bluetooth.
     */
    public static boolean Envoyer_Caractere_Bluetooth(byte[] charEnvoi) {
        if (!Bluetooth_Busy) {
            VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT.envoyerCaractere:busy.";
            return false;
        } else {
            try {
                socketOutput.write(charEnvoi);
                return true;
            } catch (Exception e) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nBT.envoyerCaractere:catch:" + e.getMessage();
                Log.e(TAG, "EnvoyerCarBT.catch", e);
                BluetoothDisconnect();
                return false;
            }
        }
    }// End static boolean Envoyer_Caractere_Bluetooth(byte[] charEnvoi)
}
