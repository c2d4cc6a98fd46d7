/*
 * Shows a list of Currency2 entries in a RecyclerView, binding each row's name and flag icon and
 * passing row clicks, with the position from binding, to an OnCurrencyClickListener. Entries are
 * marked selected by position or by code; the adapter changes the selected flags on the caller's
 * own items in place and then rebinds every row. Currency2 is the parcelable row model, and
 * CurrencyViewHolder gets its divider behaviour from DividerViewHolder.
 */
package app.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.calculator.R;

import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Stored as given, not copied, so the selection methods change the caller's Currency2 objects.
     */
    public List<Currency2> currencies;
    public LayoutInflater inflater;
    public OnCurrencyClickListener itemClickListener;

    public CurrencyAdapter(Context context, List<Currency2> currencies) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.currencies = currencies;
    }

    @Override
    public int getItemCount() {
        List<Currency2> list = this.currencies;
        // A null list counts as empty.
        return (list == null || list.size() < 0) ? 0 : this.currencies.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if the list is reordered.
        return (long) position;
    }

    public Currency2 getItem(int position) {
        List<Currency2> list = this.currencies;
        // A null list or a position at or past the end yields a fresh, empty Currency2 instead of
        // an exception.
        if (list == null || list.size() <= position) {
            return new Currency2();
        }
        return this.currencies.get(position);
    }

    public final void dispatchItemClick(int index, View view) {
        OnCurrencyClickListener listener = this.itemClickListener;
        if (listener != null) {
            listener.onItemClick(view, index);
        }
    }

    /**
     * Selects only the item at position and clears the rest, so a position outside the list clears
     * all of them; the whole list is then rebound.
     */
    public void setSelectedPosition(int position) {
        List<Currency2> list = this.currencies;
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (i == position) {
                    this.currencies.get(i).setSelected(true);
                } else {
                    this.currencies.get(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null code selects items that have no code;
     * every item sharing the code is selected.
     */
    public void setSelectedCode(String code) {
        List<Currency2> list = this.currencies;
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Currency2 currency = this.currencies.get(i);
                if (TextUtils.equals(currency.getCode(), code)) {
                    currency.setSelected(true);
                } else {
                    currency.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Visibility 0 is View.VISIBLE and 8 is View.GONE. The divider is switched on at each bind
     * because holders are reused, and the click lambda captures the position given at this bind.
     */
    public void bindCurrency(CurrencyViewHolder holder, int i) {
        Currency2 currency = this.currencies.get(i);
        holder.nameText.setText(currency.getName());
        if (currency.isFlagVisible()) {
            holder.flagIcon.setVisibility(0);
        } else {
            holder.flagIcon.setVisibility(8);
        }
        holder.setShowDivider(true);
        holder.itemView.setOnClickListener(view -> CurrencyAdapter.this.dispatchItemClick(i, view));
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CurrencyViewHolder(this.inflater.inflate(R.layout.choose_currency_item, viewGroup, false));
    }

    public void setItemClickListener(OnCurrencyClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindCurrency((CurrencyViewHolder) holder, i);
    }

    public interface OnCurrencyClickListener {
        void onItemClick(View view, int position);
    }

    public static class Currency2 implements Parcelable{
        /**
         * Reads fields in exactly the order writeToParcel writes them, with booleans stored as
         * bytes where nonzero means true; both sides must change together.
         */
        public static final Creator<Currency2> CREATOR = new Creator() {
            @Override
            public Currency2 createFromParcel(Parcel source) {
                Currency2 currency2 = new Currency2();
                currency2.setCode(source.readString());
                currency2.setName(source.readString());
                currency2.setSymbol(source.readString());
                currency2.setSelected(source.readByte() != 0);
                currency2.setFlagVisible(source.readByte() != 0);
                currency2.setFlagName(source.readString());
                return currency2;
            }

            @Override
            public Currency2[] newArray(int size) {
                return new Currency2[size];
            }
        };
        public String code;
        public String name;
        public String symbol;
        public boolean selected;
        public boolean flagVisible;
        public String flagName;
        /**
         * sortOrder and sectionLetter are not written to the parcel, so after a round trip they
         * come back as 0 and the null char.
         */
        public int sortOrder;
        public char sectionLetter;

        @Override
        public int describeContents() {
            return 0;
        }

        public String getSymbol() {
            return this.symbol;
        }

        public String getCode() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }

        public boolean isFlagVisible() {
            return this.flagVisible;
        }

        public String getFlagName() {
            return this.flagName;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setFlagVisible(boolean flagVisible) {
            this.flagVisible = flagVisible;
        }

        public void setFlagName(String flag) {
            this.flagName = flag;
        }


        @Override
        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeString(this.code);
            parcel.writeString(this.name);
            parcel.writeString(this.symbol);
            parcel.writeByte((byte) (this.selected ? 1 : 0));
            parcel.writeByte((byte) (this.flagVisible ? 1 : 0));
            parcel.writeString(this.flagName);
        }
    }

    /**
     * Expects the choose_currency_item layout to contain the flag and name views it looks up.
     */
    public class CurrencyViewHolder extends DividerViewHolder {
        public ImageView flagIcon;
        public TextView nameText;

        public CurrencyViewHolder(View view) {
            super(view);
            this.flagIcon = view.findViewById(R.id.flag_location_icon);
            this.nameText = view.findViewById(R.id.currency_name);
        }
    }
}
