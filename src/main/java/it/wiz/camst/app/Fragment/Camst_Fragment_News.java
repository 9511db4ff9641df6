/*
 * Builds the news screen: it inflates the news layout, sets the host activity's title to the
 * upper-cased news string, logs the screen to Firebase Analytics, and fills a vertical list from
 * the shared static news list Costanti.ElencoNews. The host must be Camst_Activity_Main, because
 * every title and log call casts getActivity() to it.
 */
package it.wiz.camst.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.RecycleAdapter;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_News extends Fragment
{

    View view;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter RecycleAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated through the shared Engine inflater with no parent, so the inflater and
        // container passed in are not used.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_news, null);

        // SETTING DEL TITOLO
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.news).toUpperCase());
        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("", "News");
        // SETTING PER FIREBASE LOG
        ((Camst_Activity_Main)getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        // SETTING DEL RECYCLER
        recyclerView = view.findViewById(R.id.rl_recicle);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        // SETTING DELLA LISTA DELLE NEWS
        if (Costanti.ElencoNews != null)
        {
            // Built only when the shared list is non-null; otherwise the recycler has no adapter
            // and shows no rows.
            RecycleAdapter = new RecycleAdapter(Costanti.ElencoNews, getActivity(), getFragmentManager());
            recyclerView.setAdapter(RecycleAdapter);
        }

        return view;
    }
}
