/*
 * Shows vehicle groups in a single-selection list and passes the chosen group to a listener set by
 * the host. onCreateView attaches the adapter with the row layout, a holder factory and a
 * selection callback. refreshGroups later fetches the groups from VehicleGroupRepository and fills
 * that list. Each row shows the group name and swaps its background drawable when its selection
 * changes.
 */
package com.fenlevan.scorpionapp.ui.home.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.fenlevan.recyklerview.SelectableGenericViewHolder
import com.fenlevan.recyklerview.SingleSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository

class VehicleGroupSelectorFragment : Fragment() {

    /**
     * Null until setOnVehicleGroupSelectedListener is called; until then the safe call in the
     * adapter callback makes selections do nothing.
     */
    private var onVehicleGroupSelectedListener : ((vehicleGroup: VehicleGroup?) -> Unit) ? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home_vehicle_groups, container, false)

        view.findViewById<SingleSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(
            R.layout.home_vehicle_groups_list_item,
            { ViewHolder(it) },
            { option -> onVehicleGroupSelectedListener?.invoke(option)})

        return view
    }

    fun refreshGroups() {
        // The result is delivered through view, so if the fragment has no view when the groups
        // arrive, they are ignored. Null is passed as the second argument.
        VehicleGroupRepository.getVehicleGroups({ vehicleGroups ->
            view?.findViewById<SingleSelectionGenericRecyclerView>(R.id.recyclerView)
                    ?.setItems(vehicleGroups)
        }, null)
    }

    fun setOnVehicleGroupSelectedListener(onVehicleGroupSelectedListener: ((vehicleGroup: VehicleGroup?) -> Unit)) {
        this.onVehicleGroupSelectedListener = onVehicleGroupSelectedListener
    }

    inner class ViewHolder(override val view: View) : SelectableGenericViewHolder<VehicleGroup>(view)
    {
        override fun loadView(item: VehicleGroup) {
            view.findViewById<TextView>(R.id.itemTitle).text = item.name
        }

        override fun selectionChanged(selected: Boolean) {
            // The selected row gets the red-bordered background; every other row gets the plain
            // bordered one.
            ContextCompat.getDrawable(view.context, if (selected) R.drawable.bg_bordered_red else R.drawable.bg_bordered).apply {
                view.findViewById<ImageView>(R.id.itemBackground).setImageDrawable(this)
            }
        }
    }
}
