/*
 * Builds the loyalty screen: the card code and points balance from the shared Costanti.card, plus
 * a list of fidelity coupons taken from the shared Costanti.structListCoupon and sorted by points
 * cost. onCreateView inflates the layout, reports the screen to the host activity's analytics and
 * title, binds every view, then calls initLayout to fill the views. initLayout also picks one of
 * two colour themes with MethodsForVersion.isTavolamica(). The host activity is cast to
 * Camst_Activity_Main throughout, so the fragment can only live inside that activity.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.Recycle_Coupon_Adapter;
import it.wiz.camst.app.Beans.Coupon;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.ArrayList;
import java.util.Collections;

public class Camst_Fragment_Fidelity extends Fragment {
	
	SwipeRefreshLayout mSwipeRefreshLayout;
	
	RecyclerView.Adapter RecycleAdapter;
	RecyclerView.LayoutManager layoutManager;
	RecyclerView recyclerView;

	ConstraintLayout ctrFidelity;

	TextView CodiceTessera;
	TextView ImportoDisponibile;
	TextView labelInfo;


	TextView regolamento;
	ImageView iconaFidelity;

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated through Engine's shared inflater with no parent, and the same
		// reference is returned at the end of onCreateView.
		view = Engine.getLayoutInflater().inflate(R.layout.layout_fidelity, null);

		((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Fidelity");

		((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
		((Camst_Activity_Main) getActivity()).SetTextTitle(getString(R.string.programma_fedelt).toUpperCase());


		// All lookups must run before initLayout, which writes to every one of these fields.
		mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh_items);
		iconaFidelity = view.findViewById(R.id.imageView55);
		CodiceTessera = view.findViewById(R.id.textView74);
		ImportoDisponibile = view.findViewById(R.id.textView76);
		labelInfo = view.findViewById(R.id.textView80);
		recyclerView = view.findViewById(R.id.recycle_list);
		ctrFidelity = view.findViewById(R.id.ctrFidelity);
		regolamento = view.findViewById(R.id.textView115);

		initLayout();
		((Camst_Activity_Main) getActivity()).addBrithness(2);

		// Pulling the list down calls getCoupon, whose callback ends the refresh animation.
		mSwipeRefreshLayout.setOnRefreshListener(this::getCoupon);

		return view;
	}

	/**
	 * Builds a new list on each call, so callers never share or change the global one; a null or
	 * empty Costanti.structListCoupon gives an empty list.
	 */
	public ArrayList<Coupon> filterListString() {
		ArrayList<Coupon> list = new ArrayList<>();

		if(Costanti.structListCoupon == null) {
			return  list;
		} else if(Costanti.structListCoupon.isEmpty()) {
			return list;
		} else {

			// recuper lista solo dei coupon di fidelity
			for (Coupon c : Costanti.structListCoupon) {
				// Only coupons whose isFidelity() is true are kept.
				if (c.isFidelity()) list.add(c);
			}
		}

		// ordino la lista per punteggio dal più basso
		Collections.sort(list, (c1, c2) -> Integer.compare(c1.getPuntiCoupon(), c2.getPuntiCoupon()));

		// The list is sorted ascending by points with Integer.compare, so coupons costing 50, 10
		// and 30 come out as 10, 30, 50.
		return list;
	}

	public void initLayout() {
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// The adapter gets the filtered, sorted list in fidelity mode (true), with this fragment
		// passed along.
		RecycleAdapter = new Recycle_Coupon_Adapter(filterListString(), true, getActivity(), getFragmentManager(), this);
		recyclerView.setAdapter(RecycleAdapter);


		// With no fidelity coupons the info label shows the no_premi text; otherwise it is
		// cleared.
		if(filterListString().isEmpty())
			labelInfo.setText(getResources().getString(R.string.no_premi));
		else labelInfo.setText("");


		if(Costanti.card != null) {
			CodiceTessera.setText(Costanti.card.getCodiceTessera());
			// Exactly 1 point uses the singular word, so 1 shows "1  punto" and 5 shows "5
			// punti"; the two spaces come from both concatenations.
			ImportoDisponibile.setText(Costanti.card.getPoints() + " " + (Costanti.card.getPoints() == 1 ? " " + getString(R.string.punto) : " " + getString(R.string.punti)));
		} else {
			// Without a card, both the code and the balance show the card_non_presente text.
			CodiceTessera.setText(R.string.card_non_presente);
			ImportoDisponibile.setText(R.string.card_non_presente);
		}


		// This branch also tints the card container and uses its own icon and balance colour; the
		// other branch changes only the code colour, icon and rules tint.
		if(MethodsForVersion.isTavolamica()) {
			CodiceTessera.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
			ctrFidelity.setBackgroundTintList(MethodsForVersion.getMarrone());
			iconaFidelity.setImageDrawable(Engine.getContext().getDrawable(R.drawable.fidelity_tavolamica_raccolta_punti));
			ImportoDisponibile.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_marrone));
			regolamento.setBackgroundTintList(MethodsForVersion.getMarrone());
		}else{
			CodiceTessera.setTextColor(MethodsForVersion.getColore2());
			iconaFidelity.setImageDrawable(Engine.getContext().getDrawable(R.drawable.icona_programma_fidelity));
			regolamento.setBackgroundTintList(MethodsForVersion.getBlue());
		}

		regolamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rules PDF opens in an external viewer; FLAG_ACTIVITY_NO_HISTORY keeps that
				// viewer off the back stack once the user leaves it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("https://rules.example/regolamento_programma_fedelta.pdf"), "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
	}


	public void getCoupon() {
		// The callback does not read the result; it only turns off the refresh indicator if it is
		// still running.
		MethodManager.getCoupon(getActivity(), true, result -> {
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}
}
