/*
 * Fragment that inflates a list layout and, when its arguments carry a "vkSize" key, fills it with
 * InfoItem rows from InfoLauncher.loadItems. Its lifecycle overrides only call through to the
 * superclass.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class InfoFragment extends Fragment {
    private Application169s app;

    List<InfoItem> items;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_list, container, false);

        // Set the adapter
        if (this.getArguments() != null) {
            // Without arguments, or without "vkSize", the inflated view is returned with no
            // adapter.
            if (this.getArguments().containsKey("vkSize")) {
                Bundle arguments = this.getArguments();
                // The application context is cast to Application169s and handed to
                // InfoLauncher.loadItems along with the arguments.
                app = (Application169s)getActivity().getApplicationContext();
                items = InfoLauncher.loadItems(app, arguments);
                // The adapter is attached only when the layout's root is itself a RecyclerView;
                // any other root is returned without a list set up.
                if (view instanceof RecyclerView) {
                    Context context = view.getContext();
                    RecyclerView recyclerView = (RecyclerView) view;
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(new InfoAdapter(items));
                }
            }
        }
        return view;
    }
}
