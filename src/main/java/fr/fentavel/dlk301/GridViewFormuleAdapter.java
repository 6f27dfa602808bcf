/*
 * Fills a list or grid with FormuleItem rows, each showing the family, type, calculation and name
 * in four TextViews. The views are looked up only when a row is inflated and are kept in a
 * ViewHolder tag, so recycled rows skip findViewById. getCount and getItem read the list passed to
 * the constructor, which is the same list given to the ArrayAdapter. A calculation value that
 * contains "1" or "2" is displayed as a formula string in place of its raw text.
 */
package fr.fentavel.dlk301;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class GridViewFormuleAdapter extends ArrayAdapter<FormuleItem> {
    private Context                             context;
    private int                                 layoutResourceId;
    private ArrayList<FormuleItem>              data                    = new ArrayList<FormuleItem>();

    public GridViewFormuleAdapter(Context context, int layoutResourceId, ArrayList<FormuleItem> data) {

        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // The context must be an Activity, because its layout inflater is obtained through a
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.formuleFamille = row.findViewById(R.id.item_famille);
            holder.formuleType = row.findViewById(R.id.item_type);
            holder.formuleCalcul = row.findViewById(R.id.item_calcul);
            holder.formuleNom = row.findViewById(R.id.item_nom);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        FormuleItem item = data.get(position);
        holder.formuleFamille.setText(item.getFamille());
        holder.formuleType.setText(item.getType());
        holder.formuleCalcul.setText(item.getCalcul());
        holder.formuleNom.setText(item.getNom());

        // The checks run in order, so a value such as "12" that contains both digits ends up
        // showing the C1..C4 formula; a value with neither digit keeps its raw text.
        if (item.getCalcul().contains("1")){
            holder.formuleCalcul.setText("Q = K.(L+a.h).(h+b)^n");
        }
        if (item.getCalcul().contains("2")){
            holder.formuleCalcul.setText("Q = C1.h^N1 + C2.h^N2 + C3.h^N3 + C4.h^N4");
        }

        return row;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FormuleItem getItem(int position) {
        return data.get(position);
    }


    static class ViewHolder {
        TextView formuleFamille;
        TextView formuleType;
        TextView formuleCalcul;
        TextView formuleNom;
    }


    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
    }

}
