/*
 * Shows one fidelity coupon, passed in the fragment arguments, next to the card code and points
 * balance, and lets the user redeem it for points. The screen reads shared state from Costanti:
 * card for the balance, TokenUtenteLoggato for the request header and UtenteLoggato for the card
 * reload. onCreateView binds the views and reads the coupon before calling initLayout, which fills
 * the fields and wires the request button. A redemption runs as a chain of nested callbacks. Each
 * step starts only from the success of the previous one, so a failure after the request simply
 * stops the chain.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.Coupon;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_Fidelity_Dettaglio extends Fragment {

	SwipeRefreshLayout mSwipeRefreshLayout;

	TextView CodiceTessera;
	TextView ImportoDisponibile;
	TextView labelInfo;
	TextView puntiCoupon;
	TextView descrizioneCoupon;
	TextView btRichiediCoupon;



	ImageView iconaCoupon;
	ImageView iconaFidelity;
	ConstraintLayout ctrFidelity;

	View view;

	Coupon coupon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = Engine.getLayoutInflater().inflate(R.layout.layout_fidelity_dettaglio, null);

		((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Fidelity");

		((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
		((Camst_Activity_Main) getActivity()).SetTextTitle(getString(R.string.programma_fedelt).toUpperCase());

		CodiceTessera = view.findViewById(R.id.textView74);
		ImportoDisponibile = view.findViewById(R.id.textView76);
		labelInfo = view.findViewById(R.id.textView80);
		puntiCoupon = view.findViewById(R.id.textView131);
		descrizioneCoupon = view.findViewById(R.id.textView132);
		btRichiediCoupon = view.findViewById(R.id.textView133);
		iconaCoupon = view.findViewById(R.id.imageView67);
		ctrFidelity = view.findViewById(R.id.ctrFidelity);
		iconaFidelity = view.findViewById(R.id.imageView55);


		((Camst_Activity_Main) getActivity()).addBrithness(2);

		// The coupon stays null when the arguments are absent or lack the "Coupon" key. initLayout
		// then leaves the coupon fields empty and attaches no listener, so the request button does
		// nothing.
		if(getArguments() != null && getArguments().getSerializable("Coupon") != null)
			coupon = (Coupon) getArguments().getSerializable("Coupon");

		initLayout();

		return view;
	}

	public void initLayout() {
		if(Costanti.card != null) {
			CodiceTessera.setText(Costanti.card.getCodiceTessera());
			// Exactly 1 point uses the singular word, for example "1  punto"; any other count,
			// including 0, uses the plural.
			ImportoDisponibile.setText(Costanti.card.getPoints() + " " + (Costanti.card.getPoints() == 1 ? " " + getString(R.string.punto) : " " + getString(R.string.punti)));
		}else{
			CodiceTessera.setText(R.string.card_non_presente);
			ImportoDisponibile.setText(R.string.card_non_presente);
		}

		if(coupon != null) {
			MethodsPicasso.LoadImageWithPicasso(coupon.getImmagine(), iconaCoupon);
			// The coupon's cost uses the same singular and plural rule as the balance: 1 shows "1
			// punto" and 200 shows "200  punti".
			puntiCoupon.setText(coupon.getPuntiCoupon() + " " + (coupon.getPuntiCoupon() == 1 ? " " + getString(R.string.punto) : " " + getString(R.string.punti)));
			descrizioneCoupon.setText(coupon.getDescription());

			// The lambda parameter shadows the view field. The click passes the coupon field as it
			// stands at that moment.
			btRichiediCoupon.setOnClickListener(view -> UtilizzaPremio(coupon));
		}

		// Only this theme tints the request button; in the other branch it keeps its layout
		// background.
		if(MethodsForVersion.isTavolamica()) {
			CodiceTessera.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
			ctrFidelity.setBackgroundTintList(MethodsForVersion.getMarrone());
			btRichiediCoupon.setBackgroundTintList(MethodsForVersion.getMarrone());
			iconaFidelity.setImageDrawable(Engine.getContext().getDrawable(R.drawable.fidelity_tavolamica_raccolta_punti));
			ImportoDisponibile.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_marrone));
		}else{
			CodiceTessera.setTextColor(MethodsForVersion.getColore2());
			iconaFidelity.setImageDrawable(Engine.getContext().getDrawable(R.drawable.icona_programma_fidelity));
		}
	}

	/**
	 * Redemption chain: log, spinner, request, "ok" alert, token, card reload, then navigation to
	 * the intermediate screen. The first log line reports the points of Costanti.card, or "-"
	 * without a card.
	 */
	public void UtilizzaPremio(Coupon coupon) {
		// The request is logged before the spinner appears, so a log entry exists even if the
		// request never completes.
		new CallManager.SendLogToServer("Coupon " + coupon.getCampaignCode().toString() + " richiesto con punteggio " + coupon.getPuntiCoupon() + " punti attulamente presenti " + (Costanti.card != null ? Costanti.card.getPoints() : "-"), "info").execute();

		((Camst_Activity_Main) getActivity()).showSpinner();
		Map<String, String> headers = new HashMap<>();
		Map<String, Object> body = new HashMap<>();

		// Each request redeems one coupon of the given campaign code.
		body.put("code", coupon.getCampaignCode());
		body.put("couponNumber", 1);

		// The bearer token is read from Costanti when the request is built, so it must already be
		// set by login.
		headers.put("Authorization", "Bearer " + Costanti.TokenUtenteLoggato);
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");


		CallManager.RichiediPremioFidelity(getActivity(), new BaseActivity.VolleyCallback() {
			@Override
			public void onSuccess(String result) {
				((Camst_Activity_Main) getActivity()).hideSpinner();

				try {
					// The spinner is hidden before parsing, so it is already gone on every path
					// that follows.
					JSONObject redemptions_response = new JSONObject(result);
					new CallManager.SendLogToServer("Coupon ottenuto con successo" + result.toString(), "info").execute();

					// A missing "data" object or any status other than exactly "ok" ends the flow
					// silently, with no alert and no card reload.
					JSONObject data = redemptions_response.optJSONObject("data");

					if (data != null) {
						String status = data.optString("status");

						if(status != null && status.equals("ok")) {
							Alert.alertComunicazioneCallBack(getActivity(), null, getString(R.string.premio_richiesto_con_successo),
									getString(R.string.chiudi), null, new BaseActivity.Callback() {
										@Override
										public void getResult(String result) {
											// The token request starts only after the user closes
											// the success alert; the alert's result string is
											// ignored.
											MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
												@Override
												public void onSuccess(String resultToken) {
													// The user's ids are turned into strings by
													// concatenation with an empty string before the card
													// reload.
													cardReadOK("" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), resultToken);
												}

												@Override
												public void onError(String error) {

												}
											});
										}
									});
						}
					}
				} catch (JSONException e) {
					// A response body that cannot be parsed is logged at error level; the spinner
					// was already hidden at the start of onSuccess.
					new CallManager.SendLogToServer("Errore Coupon -JSONException- " + e.getLocalizedMessage().toString(), "error").execute();
					// A body that is not valid JSON is logged and shown as the error popup.
					Alert.PopUP_Errore(getString(R.string.errore_richiesta_premio));
				}
			}

			@Override
			public void onError(String result) {
				// A failed request is logged at error level, and the spinner is hidden before the
				// same error popup a parse failure uses.
				new CallManager.SendLogToServer("Errore Coupon -JSONException- " + result.toString(), "error").execute();
				((Camst_Activity_Main) getActivity()).hideSpinner();
				Alert.PopUP_Errore(getString(R.string.errore_richiesta_premio));
			}
		}, Engine.getContext(), body, headers, Engine.Api_RichiediPremioFidelity);
	}


	/**
	 * Reloads the card with the user ids and the fresh token. On success it logs the points held
	 * in Costanti.card, then replaces this screen with Camst_Fragment_CartaOk_intermedio through
	 * Engine.startFragment, passing no arguments.
	 */
	public void cardReadOK(String idForCartaOk, String client_codeForCartaOk, String token) {
		MethodManager.cardReadOK(idForCartaOk , client_codeForCartaOk, token, new BaseActivity.VolleyCallback() {
			@Override
			public void onSuccess(String result) {
				new CallManager.SendLogToServer("Ricarico Punti dopo richiesta coupon - i punti ottenuti sono " + Costanti.card.getPoints(), "info").execute();

				Engine.startFragment((Camst_Activity_Main) getActivity(), new Camst_Fragment_CartaOk_intermedio(), null);
			}

			@Override
			public void onError(String result) {


			}
		});
	}
}
