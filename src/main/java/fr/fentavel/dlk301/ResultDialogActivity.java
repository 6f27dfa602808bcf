/*
 * Shows a string passed by the caller and sends back what the user typed: onCreate displays the
 * "yourkey" extra, and finish packs the EditText content as "returnkey" with RESULT_OK before
 * closing.
 */
package fr.fentavel.dlk301;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ResultDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_dialog);
        // The launching Intent must carry extras, otherwise getExtras() returns null and the next
        // line fails.
        Bundle extras = getIntent().getExtras();
        String yourData = extras.getString("yourkey");
        ((TextView)findViewById(R.id.displayintentextra)).setText(yourData);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        String text = ((EditText)findViewById(R.id.returnValue)).getText().toString();
        data.putExtra("returnkey", text); // valeur saisie retournée à l'appelant
        setResult(RESULT_OK, data);
        super.finish();
    }
}
