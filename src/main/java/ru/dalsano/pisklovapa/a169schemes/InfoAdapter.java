/*
 * Binds a list of InfoItem entries to RecyclerView rows inflated from fragment_info, each row
 * showing the item's bitmap and description. The holder caches the row's image and text views and
 * keeps the item last bound to it.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ru.dalsano.pisklovapa.a169schemes.InfoItem}.

 */
public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoHolder> {
    /**
     * Kept as given and may be null, in which case the list shows no rows.
     */
    private final List<InfoItem> items;

    public InfoAdapter(List<InfoItem> items) {
        this.items = items;
    }

    @Override
    public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_info, parent, false);
        return new InfoHolder(view);
    }

    @Override
    public void onBindViewHolder(final InfoHolder holder, int position) {
        // Records the bound item on the holder so code holding the row can reach its data.
        holder.item = items.get(position);
        holder.imageView.setImageBitmap(items.get(position).getBitmap());
        holder.textView.setText(items.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public class InfoHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView imageView;
        public final TextView textView;
        public InfoItem item;

        public InfoHolder(View view) {
            super(view);
            rootView = view;
            imageView = (ImageView) view.findViewById(R.id.Image);
            textView = (TextView) view.findViewById(R.id.content);
        }



        @Override
        public String toString() {
            return super.toString() + " '" + textView.getText() + "'";
        }
    }
}
