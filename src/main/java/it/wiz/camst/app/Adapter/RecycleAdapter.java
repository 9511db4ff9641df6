/*
 * Feeds a RecyclerView from a list holding one of four item classes, picking the row layout and
 * holder from the class of the first element. Binding is delegated to the static methods of
 * RecycleBindViewHolderAdapter, which receive the whole list and the position. The FragmentManager
 * is passed on to the movement binders so that a tapped row can open a detail fragment.
 */
package it.wiz.camst.app.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.CustomDetailMovement;
import it.wiz.camst.app.Beans.ItemMovimento;
import it.wiz.camst.app.Beans.NewsBeans;
import it.wiz.camst.app.Beans.item_movements;
import it.wiz.camst.utils.Engine;

import java.util.ArrayList;

public class RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is stored as passed in and must hold a single item class, because the view type
     * comes from element 0 only while binding casts the holder by each element's class.
     */
    ArrayList<?> arrayList;
    Activity act;
    FragmentManager F_Manager;

    public RecycleAdapter(ArrayList<?>  arrayList, Activity act, FragmentManager F_Manager){
        this.act = act;
        this.arrayList = arrayList;
        this.F_Manager = F_Manager;
    }

    // The view type is chosen from the class of the first item in the list
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null or empty list, or a first element of an unlisted class, returns null; with a null
        // or empty list getItemCount is 0, so RecyclerView does not ask for holders then.
        if(arrayList != null) {
            if (!arrayList.isEmpty()) {
                if(arrayList.get(0) instanceof NewsBeans){
                    View itemView = Engine.getLayoutInflater().from(parent.getContext()).inflate(R.layout.item_news, parent, false);
                    return new RecycleViewHolderAdapter.NewsMyViewHolder(itemView);
                }
                if(arrayList.get(0) instanceof item_movements){
                    View itemView = Engine.getLayoutInflater().from(parent.getContext()).inflate(R.layout.item_moviments_layout, parent, false);
                    return new RecycleViewHolderAdapter.MovementsMyViewHolder(itemView);
                }
                // Both movement classes use MovementsMyViewHolder with different layouts, so both
                // layouts are looked up by the same ids.
                if(arrayList.get(0) instanceof ItemMovimento){
                    View itemView = Engine.getLayoutInflater().from(parent.getContext()).inflate(R.layout.item_moviments_new_layout, parent, false);
                    return new RecycleViewHolderAdapter.MovementsMyViewHolder(itemView);
                }
                if(arrayList.get(0) instanceof CustomDetailMovement){
                    View itemView = Engine.getLayoutInflater().from(parent.getContext()).inflate(R.layout.item_details_riepilogo, parent, false);
                    return new RecycleViewHolderAdapter.DetailsMovementsMyViewHolder(itemView);
                }
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Separate ifs rather than else-if: an element of an unlisted class binds nothing, and the
        // unchecked casts rely on the list being homogeneous.
        if(arrayList.get(position) instanceof NewsBeans){
            RecycleBindViewHolderAdapter.populateItemRowsNews((RecycleViewHolderAdapter.NewsMyViewHolder) holder, position, (ArrayList<NewsBeans>) arrayList);
        }
        if(arrayList.get(position) instanceof item_movements){
            RecycleBindViewHolderAdapter.populateItemRowsMov((RecycleViewHolderAdapter.MovementsMyViewHolder) holder, position, (ArrayList<item_movements>) arrayList);
        }
        if(arrayList.get(position) instanceof ItemMovimento){
            RecycleBindViewHolderAdapter.populateItemRowsMovNew(F_Manager,(RecycleViewHolderAdapter.MovementsMyViewHolder) holder, position, (ArrayList<ItemMovimento>) arrayList);
        }
        if(arrayList.get(position) instanceof CustomDetailMovement){
            RecycleBindViewHolderAdapter.populateItemRowsMovDetails(F_Manager, (RecycleViewHolderAdapter.DetailsMovementsMyViewHolder) holder, position, (ArrayList<CustomDetailMovement>) arrayList);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if(arrayList != null) return arrayList.size();
        else return 0;
    }
}
