/*
 * Shows a list of PatternItem entries as rows with a name and a bitmap, and reports row taps to an
 * optional listener. The inflater built from the constructor's context creates each row and also
 * supplies the context each pattern uses to load its bitmap. Each holder registers itself as its
 * row's click listener and forwards the tapped view and the row's adapter position.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternHolder> {

    private LayoutInflater inflater;
    private List<PatternItem> patterns;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private ItemClickListener listener;

    // data is passed into the constructor
    PatternAdapter(Context context, List<PatternItem> people) {
        this.inflater = LayoutInflater.from(context);
        this.patterns = people;
    }

    // inflates the row layout from xml when needed
    @Override
    public PatternHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.main_recycler_view_item, parent, false);
        return new PatternHolder(view);
    }


    void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return patterns.size();
    }


    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(PatternHolder holder, int position) {
        PatternItem pattern = patterns.get(position);
        holder.title.setText(pattern.getName());
        // The inflater's context is the one passed to the constructor.
        holder.image.setImageBitmap(pattern.getBitmap(inflater.getContext()));
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    // stores and recycles views as they are scrolled off screen
    public class PatternHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView image;
        PatternHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.patternName);
            image = (ImageView) itemView.findViewById(R.id.patternImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is looked up at tap time, so it follows rows that have moved since they
            // were bound.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }
}
