package fr.fentavel.dlk301;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Réglages de l'application (res/xml/preferences.xml), enregistrés dans les préférences par défaut.
 * DLK301 les recopie dans les champs pref_* de VariableGeneral à chaque retour au premier plan.
 */
public class ReglagesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
