package fr.fentavel.dlk301;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

// ---- Commandes bluetooth utilisées
/*
a=enclenche rel 1
b=relache rel 1
 */

public class HypertermActivity extends AppCompatActivity {

    /**
     * Countdown measured in timer ticks: 60 × 500 ms = 30 s without received data before the
     * screen closes itself. It is reset to 60 by OpenCOM and whenever data arrives.
     */
    int CntProgress = 60; // 60 * 500ms
    /**
     * Created only when the first-start flag is set, and null otherwise, hence the null check in
     * onDestroy.
     */
    Timer mytimer;
    TimerTask mytimertask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hyperterm);


        // --- ORIENTATION DE L'ECRAN ---------------------------------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // --- mise en service des boutons ------------------------------------------------------
        Button Bouton1 = findViewById(R.id.boutton_1);
        Button Bouton2 = findViewById(R.id.boutton_2);
        Button Btn_Open = findViewById(R.id.Btn_Open);
        Button Fermer = findViewById(R.id.BtnClose);
        Button Enclenche = findViewById(R.id.Enclenche);
        Button Relache = findViewById(R.id.Relache);
        Button Envoi = findViewById(R.id.Envoi);
        Button LireDiag = findViewById(R.id.LireDiag);
        final ProgressBar mProgress = findViewById(R.id.progressBar);
        Button FermerIHM = findViewById(R.id.FIN);

        TextView AfficheDiag = findViewById(R.id.AfficheDiag);
        // Lets the TextView scroll its own content.
        AfficheDiag.setMovementMethod(new ScrollingMovementMethod());// pour scroller objet///
        // -------------------------------------------------------------------------------------

        // --- mise en service des boutons ------------------------------------------------------
        LireDiag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    LectureDiagnostic();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // -------------------------------------------------------------------------------------
        Bouton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActiveRelais();
            }
        });
        // -------------------------------------------------------------------------------------
        Bouton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelacheRelais();
            }
        });
        // -------------------------------------------------------------------------------------
        Enclenche.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EnclencheRel();
            }
        });
        // -------------------------------------------------------------------------------------
        Envoi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EnvoiCommande();
            }
        });
        // -------------------------------------------------------------------------------------
        Btn_Open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // appel de la methode d'ouverture du bluetooth
                OpenCOM();
            }
        });
        // -------------------------------------------------------------------------------------
        Fermer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // appel de la methode de fermeture du bluetooth
                CloseCOM();
            }
        });
        // -------------------------------------------------------------------------------------
        Relache.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // appel de la methode de relâchement du relais
                RelacheRel();
            }
        });
        // -------------------------------------------------------------------------------------
        FermerIHM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // fermer l'écran (onDestroy ferme la connexion)
                finish();
            }
        });

        // --- Timer
        if (VariableGeneral.premierDemarrageHyperterminal) { // le premier demarrage n'est effectué que lors du demarrage de l'appli
            // The flag is cleared at once so that a new onCreate does not start a second timer.
            // Each tick with Bluetooth busy and onDestroy set it back to true, so the next
            // creation of this activity after either starts a new timer.
            VariableGeneral.premierDemarrageHyperterminal = false; // on désactive le premier demarrage
            mytimer = new Timer();
            mytimertask = new TimerTask() {
                public void run() {
                    // TimerTask runs on the Timer's own thread, and views may only be touched on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // While Bluetooth_Busy is false, nothing is read and the counter
                                // stays where it is.
                                if (BluetoothCommunication.Bluetooth_Busy) { // si le bluetooth est ouvert
                                    LectureDiagnostic(); // on met à jour
                                    VariableGeneral.premierDemarrageHyperterminal = true; // on active ce bon de premier demare,ent
                                    // Post-decrement means the bar shows the value before it
                                    // drops. For example, 60 shows 60 and leaves 59.
                                    mProgress.setProgress(CntProgress--); // barre de progression
                                    // The bar turns yellow once the counter is 15 or less, which
                                    // is the last 15 ticks, about 7.5 s before the automatic
                                    // close.
                                    if (CntProgress>15) mProgress.setBackgroundColor(Color.WHITE);
                                    else mProgress.setBackgroundColor(Color.YELLOW);
                                }
                                // Only busy ticks move the counter, so from a reset at 60 this
                                // point is reached after 59 ticks, about 29.5 s.
                                if (CntProgress==1) { // si le compteur arrive au bout sans reception
                                    CloseCOM(); // on ferme la connection
                                    // Setting 0 stops the close branch from running again on the
                                    // ticks that still fire until onDestroy cancels the timer.
                                    CntProgress=0; // on initialise le compageur pour la prochaine connexion
                                    mProgress.setProgress(0); // barre de progression
                                    finish(); // fermer l'écran
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // The first run is after 500 ms, then every 500 ms.
            mytimer.schedule(mytimertask, 500, 500);// toutes les 500ms
        }

    }

// ---------------------------------------------------------------------------------------------
// --- methode d'envoi d'une commande
// ---------------------------------------------------------------------------------------------
private void EnvoiCommande() {
    byte[] octet = new byte[1];
    TextView Commande = findViewById(R.id.EnvoiText);
    String CmdText0 = Commande.getText().toString();
    // An empty field would make charAt(0) throw.
    if (CmdText0.isEmpty()) return; // rien à envoyer
    // Only the first character is sent. The cast keeps its low 8 bits, so "a" becomes 97.
    char Cmd = CmdText0.charAt(0);
    octet[0]= (byte) Cmd;
    try {
        // This writes on the socket that OpenCOM opened; no connection is made here.
        BluetoothCommunication.socketOutput.write(octet);
    } catch (Exception e) {
        e.printStackTrace();
    }

}

// ---------------------------------------------------------------------------------------------
// --- methode de lecture du port serie
// ---------------------------------------------------------------------------------------------
    private void LectureDiagnostic() throws InterruptedException {

        TextView AfficheDiag = findViewById(R.id.AfficheDiag); // zone de texte /////
        ScrollView monScrollView = findViewById(R.id.textAreaScroller); // pour le scroll
        int bytesDisponible = 0;
        int bytesLus = 0;
        byte[] buffer = new byte[256];
        AfficheDiag.setHorizontallyScrolling(true); // pour scroller
        AfficheDiag.setHorizontalScrollBarEnabled(true); // pour scroller
        AfficheDiag.setVerticalScrollBarEnabled(true); // pour scroller
        AfficheDiag.setBackgroundColor(0xFF627AAD);
        AfficheDiag.setTextColor(Color.WHITE);
        try {
            // available() is checked first so that read() does not block the UI thread when
            // nothing is pending.
            bytesDisponible = BluetoothCommunication.socketInput.available(); // available to read method//
            if (bytesDisponible>0)Toast.makeText(HypertermActivity.this, "Available=" + bytesDisponible, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String newline = System.getProperty("line.separator");
        if (bytesDisponible>0) {
            DataInputStream is = new DataInputStream(BluetoothCommunication.socketInput);
            try {
                // At most 256 bytes are read per call, and any remainder waits for the next tick.
                // If read throws, bytesLus stays 0 and an empty message is appended after the
                // separator.
                bytesLus = is.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bytes are decoded with the platform default charset.
            String readMessage = new String(buffer, 0, bytesLus);
            AfficheDiag.setText(AfficheDiag.getText() + newline + "--------------------"+newline+ readMessage);
            // Any received data restarts the 30 s countdown.
            CntProgress = 60; // a chaque reception j'initialise le compteur
        }
        else {
            // One dash is appended per empty poll, so the text keeps growing every 500 ms while
            // Bluetooth is busy.
            AfficheDiag.setText(AfficheDiag.getText() + "-");
        }
        // Sizes the view to its full line count so that all received lines stay in the layout.
        AfficheDiag.setLines(AfficheDiag.getLineCount()); // scroll pour afficher la derniere ligne
    }

// ---------------------------------------------------------------------------------------------
// --- activer le relais 1
// ---------------------------------------------------------------------------------------------
    public void ActiveRelais() {
        // Opens its own connection, sends 97 ("a", engage relay 1 in the list above), then always
        // disconnects. This also closes a connection opened with OpenCOM.
        Toast.makeText(HypertermActivity.this, "Relais => ON", Toast.LENGTH_SHORT).show();
        byte[] octet = new byte[1];

        if (!BluetoothCommunication.BluetoothConnect()){
            Toast.makeText(HypertermActivity.this, "ERREUR 1", Toast.LENGTH_SHORT).show();
        }
        octet[0]= 97;
        if (!   BluetoothCommunication.Envoyer_Commande_Bluetooth(octet)){
            BluetoothCommunication.BluetoothDisconnect(); // fermer le socket bluetooth
            Toast.makeText(HypertermActivity.this, "ERREUR 3", Toast.LENGTH_SHORT).show();
        }

        BluetoothCommunication.BluetoothDisconnect(); // fermer le socket bluetooth

    }
// ---------------------------------------------------------------------------------------------
// --- relacher le relais 1
// ---------------------------------------------------------------------------------------------
    public void RelacheRelais() {
        // Same sequence as ActiveRelais, sending 98 ("b", release relay 1).
        Toast.makeText(HypertermActivity.this, "Relais => OFF", Toast.LENGTH_SHORT).show();
        byte[] octet = new byte[1];

        if (!BluetoothCommunication.BluetoothConnect()){
            Toast.makeText(HypertermActivity.this, "ERREUR 1", Toast.LENGTH_SHORT).show();
        }
        octet[0]= 98;
        if (!   BluetoothCommunication.Envoyer_Commande_Bluetooth(octet)){
            BluetoothCommunication.BluetoothDisconnect(); // fermer le socket bluetooth
            Toast.makeText(HypertermActivity.this, "ERREUR 3", Toast.LENGTH_SHORT).show();
        }

        BluetoothCommunication.BluetoothDisconnect(); // fermer le socket bluetooth
    }

// ---------------------------------------------------------------------------------------------
    public void RelacheRel() {
        // ordre n° 98 dans la liste des ordres bluetooth
        byte[] b = new byte[1];
        // Unlike RelacheRelais, this neither connects nor disconnects on success; it relies on a
        // connection already opened with OpenCOM. A failed send closes that connection.
        b[0]= 98; // 97 pour enclenche / 98 pour relache
        if (! BluetoothCommunication.Envoyer_Commande_Bluetooth(b))  {
            BluetoothCommunication.BluetoothDisconnect(); // fermer le socket bluetooth
            Toast.makeText(HypertermActivity.this, "ERREUR relache", Toast.LENGTH_SHORT).show();
        }
    }
// ---------------------------------------------------------------------------------------------
    public void EnclencheRel() {
        // ordre n° 97 dans la liste des ordres bluetooth
        byte[] b = new byte[1];
        // Same rule as RelacheRel: it needs the connection from OpenCOM, and a failed send closes
        // it.
        b[0]= 97; // 97 pour enclenche / 98 pour relache
        if (! BluetoothCommunication.Envoyer_Commande_Bluetooth(b))  {
            BluetoothCommunication.BluetoothDisconnect(); // fermer le socket bluetooth
            Toast.makeText(HypertermActivity.this, "ERREUR enclenche", Toast.LENGTH_SHORT).show();
        }
    }
// ---------------------------------------------------------------------------------------------
// --- methode d'initialisation de la connexion
// ---------------------------------------------------------------------------------------------
    public void OpenCOM() {
        Button Btn_Open = findViewById(R.id.Btn_Open);
        // The button colour shows the result: red on failure, green on success.
        if (! BluetoothCommunication.BluetoothConnect() )  {
            Toast.makeText(HypertermActivity.this, "ERREUR COM", Toast.LENGTH_SHORT).show();
            Btn_Open.setBackgroundColor(Color.RED); // rouge si le bluetooth ne fonctionne pas
        }
        else{
            Btn_Open.setBackgroundColor(Color.GREEN); // vert si le bluetooth fonctionne
            Toast.makeText(HypertermActivity.this, "COM ouverte", Toast.LENGTH_SHORT).show();
            // A fresh connection gets the full 30 s before the automatic close.
            CntProgress=60; // a chaque ouverture j'initialise le compteur
        }


    }
// ---------------------------------------------------------------------------------------------
// --- methode de fermeture de la connexion
// ---------------------------------------------------------------------------------------------
    public void CloseCOM() {
        Button Btn_Open = findViewById(R.id.Btn_Open);
        Toast.makeText(HypertermActivity.this, "Close COM", Toast.LENGTH_SHORT).show();
        BluetoothCommunication.BluetoothDisconnect(); // fermer le socket bluetooth
        // Grey marks the connection as closed, neither failed nor open.
        Btn_Open.setBackgroundColor(Color.LTGRAY);
    }
// ---------------------------------------------------------------------------------------------
// --- Action a effectuer avant fermeture de l'activité
// ---------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // The connection is closed before the timer is cancelled. Cancelling stops ticks that
        // would otherwise poll the socket and touch this activity's views after it is destroyed.
        CloseCOM();
        if (mytimer != null) {
            mytimer.cancel();
            mytimer = null;
            VariableGeneral.premierDemarrageHyperterminal = true; // the next opening makes a new timer
        }
        Toast.makeText(HypertermActivity.this, "FERMETURE ACTIVITY HYPERMINAL", Toast.LENGTH_SHORT).show();
        super.onDestroy();
    }
// ---------------------------------------------------------------------------------------------
}
