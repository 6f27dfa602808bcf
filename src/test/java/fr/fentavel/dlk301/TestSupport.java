package fr.fentavel.dlk301;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

/**
 * Helpers shared by the tests. The DLK is the simulated one of stubs/ (SimulatedDlk), reached through the
 * socket shadow registered in robolectric.properties.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Makes a fresh simulated DLK, pairs it and opens the app's link to it with
     * BluetoothCommunication.BluetoothConnect1(). Empties messageinfo/messageErreur (they only grow) and
     * clears StopProgress, which every disconnection leaves set. Statics outlive a test: call this in @Before.
     */
    public static SimulatedDlk connecter() {
        SimulatedDlk dlk = SimulatedDlk.reset();
        SimulatedDlk.pair();
        VariableGeneral.messageinfo = "";
        VariableGeneral.messageErreur = "";
        if (!BluetoothCommunication.BluetoothConnect1()) throw new AssertionError("pas de liaison avec le DLK simulé");
        VariableGeneral.StopProgress = false;
        return dlk;
    }

    /** Idles the main looper, with short sleeps, until the condition holds; fails after 20 s. */
    public static void attendre(String quoi, BooleanSupplier condition) {
        long limite = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > limite) throw new AssertionError("toujours en attente : " + quoi);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
