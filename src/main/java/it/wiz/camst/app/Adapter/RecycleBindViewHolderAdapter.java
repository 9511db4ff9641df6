/*
 * Fills the view holders for news, older and newer movement rows and receipt detail rows, plus
 * helpers that build movement amounts and descriptions. ItemMovimento amounts are integers in
 * hundredths, divided by 100 and formatted with two decimals and a euro sign; item_movements
 * amounts are strings in which the text "null" counts as zero. Texts come from the resources of
 * Engine's context and colours from MethodsForVersion. Because RecyclerView reuses holders between
 * rows, the binders set visibility, text and typeface in every branch they can take.
 */
package it.wiz.camst.app.Adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.CustomDetailMovement;
import it.wiz.camst.app.Beans.ItemMovimento;
import it.wiz.camst.app.Beans.NewsBeans;
import it.wiz.camst.app.Beans.item_movements;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_DettaglioMovimento;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class RecycleBindViewHolderAdapter {

    public static void populateItemRowsNews(RecycleViewHolderAdapter.NewsMyViewHolder holder, int position,
                                            ArrayList<NewsBeans> news_list) {
        // Position is assumed valid for the list; RecyclerView only binds positions below
        // getItemCount.
        NewsBeans CardItem = news_list.get(position);

        holder.TitoloLocale.setText(CardItem.getTitle());
        holder.TitoloLocale.setTextColor(MethodsForVersion.getColore2());
        holder.viewDivider.setBackgroundColor(MethodsForVersion.getColore2());
        holder.Data.setText(MethodsDate.ConvertiGiornoSelezionato(CardItem.getCreated_at()));
        holder.Sottotitolo.setText(CardItem.getText());

        // getImage() must not be null; an empty path clears the picture so a reused holder does
        // not show the previous row's image, otherwise the path is appended to Engine.BaseUrl.
        if(!CardItem.getImage().equals("")){
            MethodsPicasso.LoadImageWithPicassoNot(Engine.BaseUrl+CardItem.getImage(), holder.Img_News);
        } else {
            holder.Img_News.setImageDrawable(null);
        }

    }

    public static void populateItemRowsMov(RecycleViewHolderAdapter.MovementsMyViewHolder holder, int position,
                                           ArrayList<item_movements> movements_list) {
        item_movements item_movements = movements_list.get(position);

        // The colour is set before the null check, so it applies even to a null entry.
        holder.Amount.setTextColor(MethodsForVersion.getColore2Dinamically());

        // For a null entry the date, type and amount texts are left as the reused holder had them.
        if(item_movements != null) {
            holder.data.setText(MethodsDate.replaceFormatDate(item_movements.getMovementTime()));
            holder.TipologiaMovimento.setText(getTypeMovements(item_movements));
            holder.Amount.setText(SumCredit(item_movements));
        }

    }

    public static void populateItemRowsMovNew(FragmentManager F_Manager,RecycleViewHolderAdapter.MovementsMyViewHolder holder,
                                              int position, ArrayList<ItemMovimento> movements_list) {
        final ItemMovimento item_movements = movements_list.get(position);

        holder.Amount.setTextColor(MethodsForVersion.getColore2Dinamically());

        // Hidden by default and shown only for Siaf, matching the click handler below, which opens
        // details only for Siaf.
        holder.arrow.setVisibility(View.GONE);
        if(MethodsForVersion.isSiaf()) holder.arrow.setVisibility(View.VISIBLE);

        if(item_movements != null) {

            // Date as returned by ConvertiData with dashes turned into slashes, followed by a
            // space and the time.
            holder.data.setText(MethodsDate.ConvertiData(item_movements.getEntrydate()).replace("-","/")+" "+item_movements.getTime());

            holder.TipologiaMovimento.setText(item_movements.getOutletdescr());
            // Optype 0 is a top-up: the label is the ricarica text plus a suffix for paytype 0, 2,
            // 3 or 4; any other paytype gets no suffix.
            if(item_movements.getOptype() == 0){
                holder.TipologiaMovimento.setText(Engine.getContext().getResources().getString(R.string.ricarica));
                if(item_movements.getPaytype() == 0) {
                    holder.TipologiaMovimento.append(Engine.getContext().getResources().getString(R.string.in_contanti));
                }
                if(item_movements.getPaytype() == 2) {
                    holder.TipologiaMovimento.append(Engine.getContext().getResources().getString(R.string.con_carta_di_credito));
                }
                if(item_movements.getPaytype() == 3) {
                    holder.TipologiaMovimento.append(Engine.getContext().getResources().getString(R.string.con_prepagato_online));
                }
                if(item_movements.getPaytype() == 4) {
                    holder.TipologiaMovimento.append(Engine.getContext().getResources().getString(R.string.con_ticket_restaurant));
                }
                holder.Amount.setTextColor(MethodsForVersion.getColore2());
                holder.valueBonus.setTextColor(MethodsForVersion.getColore2());
                // Example: amount 1250 becomes 12.5 and then "12.50 €"; %.2f uses the default
                // locale, so the separator can be a comma.
                holder.Amount.setText(String.format("%.2f", Double.parseDouble(""+(Double.parseDouble(""+item_movements.getAmount())/100)))+" €");
                // Top-ups hide the convention and discharge rows; only the bonus row may show,
                // when the bonus is non-zero.
                holder.labelConvenzione.setVisibility(View.GONE);
                holder.valueConvenzione.setVisibility(View.GONE);
                holder.labelScarico.setVisibility(View.GONE);
                holder.valueScarico.setVisibility(View.GONE);
                if(item_movements.getBonus() == 0){
                    holder.labelBonus.setVisibility(View.GONE);
                    holder.valueBonus.setVisibility(View.GONE);
                }else{
                    holder.labelBonus.setVisibility(View.VISIBLE);
                    holder.valueBonus.setVisibility(View.VISIBLE);
                    holder.labelBonus.setText("Bonus");
                    holder.valueBonus.setText(String.format("%.2f", Double.parseDouble(""+(Double.parseDouble(""+item_movements.getBonus())/100)))+" €");
                }
            }else{
                // Any optype other than 0 shows no type text and no main amount, only up to three
                // dark-orange breakdown rows, each hidden when its value is zero.
                holder.TipologiaMovimento.setText("");
                holder.Amount.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
                holder.valueConvenzione.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
                holder.valueScarico.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
                holder.valueBonus.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
                holder.Amount.setText("");
                if(item_movements.getAmount_post() == 0){
                    holder.labelConvenzione.setVisibility(View.GONE);
                    holder.valueConvenzione.setVisibility(View.GONE);
                }else{
                    holder.labelConvenzione.setVisibility(View.VISIBLE);
                    holder.valueConvenzione.setVisibility(View.VISIBLE);
                    holder.labelConvenzione.setText(Engine.getContext().getResources().getString(R.string.convenzione));
                    holder.valueConvenzione.setText(String.format("%.2f", Double.parseDouble(""+(Double.parseDouble(""+item_movements.getAmount_post())/100)))+" €");
                }

                if(item_movements.getAmount_pre() == 0){
                    holder.labelScarico.setVisibility(View.GONE);
                    holder.valueScarico.setVisibility(View.GONE);
                }else{
                    holder.labelScarico.setVisibility(View.VISIBLE);
                    holder.valueScarico.setVisibility(View.VISIBLE);
                    holder.labelScarico.setText(Engine.getContext().getResources().getString(R.string.scarico_carta_ok));
                    // Discharge is printed with a leading minus: amount_pre 300 gives "-3.00 €".
                    holder.valueScarico.setText("-"+String.format("%.2f", Double.parseDouble(""+(Double.parseDouble(""+item_movements.getAmount_pre())/100)))+" €");
                }

                // Other payments are amount minus amount_post, for example 1000 and 700 give 300,
                // shown as "3.00 €"; the value is computed once for the test and once for the
                // text, and a negative difference is shown as is.
                if(calcolaAltriPagamenti(item_movements) == 0){
                    holder.labelBonus.setVisibility(View.GONE);
                    holder.valueBonus.setVisibility(View.GONE);
                }else{
                    holder.labelBonus.setVisibility(View.VISIBLE);
                    holder.valueBonus.setVisibility(View.VISIBLE);
                    holder.labelBonus.setText(Engine.getContext().getResources().getString(R.string.altri_pagamenti));
                    holder.valueBonus.setText(String.format("%.2f", Double.parseDouble(""+(Double.parseDouble(""+calcolaAltriPagamenti(item_movements))/100)))+" €");
                }
            }
        }

        // A new listener replaces the previous one on each bind and captures this row's item; for
        // non-Siaf versions a tap does nothing.
        holder.rl.setOnClickListener(v -> {
            if(MethodsForVersion.isSiaf()){
                Fragment F = new Camst_Fragment_CartaOk_DettaglioMovimento();
                FragmentTransaction fragmentTransaction = F_Manager.beginTransaction();
                Bundle bundle = new Bundle();
                // The detail fragment gets the row's item under the key "item"; putSerializable
                // requires ItemMovimento to be Serializable.
                bundle.putSerializable("item", item_movements);
                F.setArguments(bundle);
                // Replaces the content of frameContent and adds the change to the back stack, so
                // Back returns to the list.
                fragmentTransaction.replace(R.id.frameContent,F);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Other payments equal the total amount minus the convention part, in the same hundredths
     * unit.
     */
    public static int calcolaAltriPagamenti(ItemMovimento item_movements){
        return (item_movements.getAmount()-item_movements.getAmount_post());
    }

    public static void populateItemRowsMovDetails(FragmentManager manager, RecycleViewHolderAdapter.DetailsMovementsMyViewHolder holder, int position,
                                           ArrayList<CustomDetailMovement> details) {
        final CustomDetailMovement item_movements = details.get(position);
        if(item_movements != null) {
            // getImporto is set directly as text, so it is expected already formatted.
            holder.Importo.setText(item_movements.getImporto());
            holder.nome.setText(item_movements.getItemdescr());
            holder.quantita.setText(""+item_movements.getQty());
            // The header row is drawn in bold
            if(item_movements.getQty().equals("Q.ta")){
                holder.Importo.setTypeface(Engine.getFont_RobotoBold());
                holder.nome.setTypeface(Engine.getFont_RobotoBold());
                holder.quantita.setTypeface(Engine.getFont_RobotoBold());
            }
            else{
                // Regular is set explicitly so a holder reused from the bold header row does not
                // stay bold.
                holder.Importo.setTypeface(Engine.getFont_RobotoRegular());
                holder.nome.setTypeface(Engine.getFont_RobotoRegular());
                holder.quantita.setTypeface(Engine.getFont_RobotoRegular());
            }
        }
    }

    /**
     * Adds credit, discount and ticket values: "5.00", "1.50" and "null" give 6.5, formatted as
     * "6.50 €"; other non-numeric text makes parseDouble throw.
     */
    public static String SumCredit(item_movements item_movements){
        double CreditValue = 0, DiscountValue = 0, TicketValue = 0, TotCredit = 0;
        if(!item_movements.getCreditValue().equals("null")) CreditValue = Double.parseDouble(item_movements.getCreditValue());
        if(!item_movements.getDiscountValue().equals("null")) DiscountValue = Double.parseDouble(item_movements.getDiscountValue());
        if(!item_movements.getTicketValue().equals("null")) TicketValue = Double.parseDouble(item_movements.getTicketValue());
        TotCredit = CreditValue+DiscountValue+TicketValue;
        return String.format("%.2f", TotCredit)+ " €";
    }

    /**
     * For "charge", a null method or one of ticket, creditcard, satispay and paypal (compared
     * ignoring case) picks its text; an unknown method falls through the checks below into the
     * final else.
     */
    public static String getTypeMovements(item_movements item_movements){
        if(item_movements.getMovementType().equals("charge")){
            if(item_movements.getChargeMethods() == null){
                return Engine.getContext().getResources().getString(R.string.movimento_di_ricarica_con_carta_di_credito);
            }else{
                if(item_movements.getChargeMethods().toLowerCase().equals("ticket")){
                    return Engine.getContext().getResources().getString(R.string.movimento_di_ricarica_con_ticket);
                }else if(item_movements.getChargeMethods().toLowerCase().equals("creditcard")){
                    return Engine.getContext().getResources().getString(R.string.movimento_di_ricarica_con_carta_di_credito);
                }else if(item_movements.getChargeMethods().toLowerCase().equals("satispay")){
                    return Engine.getContext().getResources().getString(R.string.movimento_di_ricarica_con_satispay);
                }else if(item_movements.getChargeMethods().toLowerCase().equals("paypal")){
                    return Engine.getContext().getResources().getString(R.string.movimento_di_ricarica_con_paypal);
                }
            }
        }
        if(item_movements.getMovementType().equals("cancel")){
            // The order code is appended only when it is neither empty nor the literal text
            // "null".
            if(!item_movements.getTakeAwayOrderCode().equals("") && !item_movements.getTakeAwayOrderCode().equals("null")){
                return "Movimento di annullo ordine "+item_movements.getTakeAwayOrderCode();
            }else{
                return "Movimento di annullo";
            }
        }else if(item_movements.getMovementType().equals("orderPayment")){
            if(!item_movements.getTakeAwayOrderCode().equals("") && !item_movements.getTakeAwayOrderCode().equals("null")){
                return "Movimento di pagamento ordine "+item_movements.getTakeAwayOrderCode();
            }else{
                return "Movimento di pagamento";
            }
        }else{
            // Every other movement type, including charges with an unknown method, gets the
            // credit-card top-up text.
            return Engine.getContext().getResources().getString(R.string.movimento_di_ricarica_con_carta_di_credito);
        }
    }
}
