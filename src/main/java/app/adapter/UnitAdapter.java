/*
 * Lists Unit2 entries in a RecyclerView, where each entry's viewType picks its row: 0 inflates a
 * group header showing the name, and any other value a clickable unit row. The list arrives
 * through setUnits and is shown as given; until then the adapter reports no items. The selection
 * methods set flags on the units, and clicks on unit rows go to the app.listener
 * OnItemClickListener with the position from binding.
 */
package app.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.calculator.R;

import java.util.List;

public class UnitAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public boolean showGroupHeaders;
    public List<Unit2> units;
    /**
     * While this is null, clicks on unit rows are ignored.
     */
    public app.listener.OnItemClickListener clickListener = null;


    public UnitAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    private void dispatchClick(int index, View view) {
        app.listener.OnItemClickListener listener = this.clickListener;
        if (listener != null) {
            listener.onItemClick(view, index);
        }
    }

    @Override
    public int getItemCount() {
        List<Unit2> list = this.units;
        // A null list counts as empty.
        return (list == null || list.size() < 0) ? 0 : this.units.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        List<Unit2> list = this.units;
        // Out-of-range positions and a null list report -1, which onCreateViewHolder treats like
        // any non-zero type, as a unit row.
        if (list == null || position >= list.size() || position < 0) {
            return -1;
        }
        return this.units.get(position).getViewType();
    }

    /**
     * Flags only the unit at position as selected but notifies just that one row; bindUnit does
     * not read the selected flag.
     */
    public void selectPosition(int position) {
        List<Unit2> list = this.units;
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (i == position) {
                    this.units.get(i).setSelected(true);
                } else {
                    this.units.get(i).setSelected(false);
                }
            }
            notifyItemChanged(position);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null key selects units that have no key;
     * all units sharing the key are selected.
     */
    public void selectByName(String unitKey) {
        List<Unit2> list = this.units;
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Unit2 unit = this.units.get(i);
                if (TextUtils.equals(unit.getUnitKey(), unitKey)) {
                    unit.setSelected(true);
                } else {
                    unit.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Header rows only get their text, and this method sets no click listener on them. Unit rows
     * get a transparent background (color 0) and a listener carrying the position from this bind.
     */
    public void bindUnit(UnitViewHolder viewHolder, int position) {
        Unit2 unit = this.units.get(position);
        if (getItemViewType(position) == 0) {
            viewHolder.headerText.setText(unit.getUnitName());
            return;
        }
        viewHolder.unitText.setText(unit.getUnitName());
        viewHolder.unitButton.setBackgroundColor(0);
        viewHolder.unitButton.setOnClickListener(view -> UnitAdapter.this.dispatchClick(position, view));
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both layouts use the same holder type, and findViewById returns null for views a layout
        // lacks, which is why bindUnit touches only the header text on header rows.
        if (viewType == 0) {
            return new UnitViewHolder(this.inflater.inflate(R.layout.choose_unit_group_header, viewGroup, false));
        }
        return new UnitViewHolder(this.inflater.inflate(R.layout.choose_unit_item, viewGroup, false));
    }

    public void setShowGroupHeaders(boolean showGroupHeaders) {
        this.showGroupHeaders = showGroupHeaders;
    }

    public void setClickListener(app.listener.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Stores the reference without notifying the RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setUnits(List<Unit2> units) {
        this.units = units;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindUnit((UnitViewHolder) holder, i);
    }

    public class UnitViewHolder extends DividerViewHolder {
        public TextView headerText;
        public LinearLayout unitButton;
        public TextView unitText;

        public UnitViewHolder(View view) {
            super(view);
            this.unitText = view.findViewById(R.id.unit_text);
            this.headerText = view.findViewById(R.id.unit_group_header_name);
            this.unitButton = view.findViewById(R.id.unit_btn);
        }
    }

    public static class Unit2 implements Parcelable {
        /**
         * Reads fields in writeToParcel's order; the two must change together.
         */
        public static final Creator<Unit2> CREATOR = new Creator<Unit2>() {
            @Override
            public Unit2 createFromParcel(Parcel source) {
                Unit2 unit = new Unit2();
                unit.setUnitKey(source.readString());
                unit.setUnitName(source.readString());
                unit.setFactor(source.readDouble());
                unit.setViewType(source.readInt());
                unit.setSelected(source.readByte() != 0);
                return unit;
            }

            @Override
            public Unit2[] newArray(int size) {
                return new Unit2[size];
            }
        };
        /**
         * Carried through the parcel but not used by the adapter.
         */
        public double factor;
        public boolean selected;
        public String unitKey;
        public String unitName;
        public int viewType;

        @Override
        public int describeContents() {
            return 0;
        }

        public String getUnitKey() {
            return this.unitKey;
        }

        public double getFactor() {
            return this.factor;
        }

        public String getUnitName() {
            return this.unitName;
        }

        public int getViewType() {
            return this.viewType;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setUnitKey(String unitKey) {
            this.unitKey = unitKey;
        }

        public void setFactor(double factor) {
            this.factor = factor;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public void setViewType(int type) {
            this.viewType = type;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.unitKey);
            parcel.writeString(this.unitName);
            parcel.writeDouble(this.factor);
            parcel.writeInt(this.viewType);
            parcel.writeByte((byte) (this.selected ? 1 : 0));
        }
    }
}
