/*
 * Backs a single-choice country list. Each row shows a country's display name, optionally its
 * dialling code, and a radio button bound to the Country.isSelected flag. Those flags on the
 * shared Country objects are the only selection state. selectCountry, selectByCodeOrName and
 * updateCountries rewrite them, while getView only mirrors them, so notifyDataSetChanged must
 * follow any change before rows redraw. A click goes from a row's radio button to selectCountry
 * and then to the optional CountrySelectListener.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryData.Country;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

    public ArrayList<Country> countries;
    public Context context;
    public CountrySelectListener listener;
    public BidiFormatter bidiFormatter;
    /**
     * Read on each getView call, so a change shows only on rows drawn after the next
     * notifyDataSetChanged.
     */
    public boolean hideCode = false;
    /**
     * Set to true the first time a click changes the selection; nothing in this class sets it back
     * to false.
     */
    public boolean selectionChanged = false;

    public void setHideCode(boolean hideCode) {
        this.hideCode = hideCode;
    }

    public CountryAdapter(Context context, ArrayList<Country> countries) {
        this.context = context;
        this.countries = countries;
        this.bidiFormatter = BidiFormatter.getInstance();
    }

    /**
     * Keeps the current selection across a list swap. It remembers the selected English name,
     * copies the new entries into a list owned by the adapter, then re-marks the entry whose
     * country field equals that name. If nothing was selected the name is null, selectByCodeOrName
     * returns at once, and the new entries keep their own flags.
     */
    public void updateCountries(ArrayList<Country> newCountries) {
        String selectedCountryName = getSelectedCountryName();
        this.countries = new ArrayList<>();
        this.countries.addAll(newCountries);
        selectByCodeOrName(null, selectedCountryName);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries != null ? countries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return countries != null ? countries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.xn_item_country, null, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = rowView.findViewById(R.id.name);
            viewHolder.codeView = rowView.findViewById(R.id.code);
            viewHolder.radioButton = rowView.findViewById(R.id.radio);
            viewHolder.contentLayout = rowView.findViewById(R.id.content);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        final Country country = countries.get(position);

        holder.nameView.setText(country.displayName);
        if (hideCode) {
            // INVISIBLE rather than GONE, so the code column keeps its space and names stay
            // aligned.
            holder.codeView.setVisibility(View.INVISIBLE);
        } else {
            // Wrapping as left-to-right keeps the plus sign before the digits in right-to-left
            // locales, e.g. code 971 reads +971.
            holder.codeView.setText(bidiFormatter.unicodeWrap("+" + country.code, TextDirectionHeuristics.LTR));
            holder.codeView.setVisibility(View.VISIBLE);
        }
        holder.radioButton.setChecked(country.isSelected);
        holder.radioButton.setTag(position);
        // The listener is reassigned on every bind, so a recycled row reports the position it
        // currently shows.
        holder.radioButton.setOnClickListener(view -> selectCountry(position));
        return rowView;
    }

    /**
     * Makes position the only selected entry, but rewrites flags and redraws only when it was not
     * already selected. The listener is told in both cases, so tapping the current row again still
     * reports it.
     */
    public void selectCountry(int position) {
        if (!countries.get(position).isSelected) {
            for (int j = 0; j < countries.size(); j++) {
                countries.get(j).isSelected = position == j;
            }
            selectionChanged = true;
            notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onCountrySelected(position);
        }
    }

    /**
     * Matches by dialling code when no name is given, otherwise by English name. Every entry's
     * flag is rewritten, so a value matching nothing clears the selection, and entries sharing one
     * code all become selected. Returns unchanged when both arguments are empty, and never calls
     * notifyDataSetChanged itself.
     */
    public void selectByCodeOrName(String code, String name) {
        if (TextUtils.isEmpty(code) && TextUtils.isEmpty(name)) {
            return;
        }

        if (TextUtils.isEmpty(name)) {
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = code.equals(countries.get(i).code);
            }
        } else {
            // A localized display name is first mapped to its English country field; when no
            // display name matches, getEnName yields "" and the given name is compared as it is.
            String enName = CountryData.getEnName(context, name, countries);
            if (!TextUtils.isEmpty(enName)) {
                name = enName;
            }
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = name.equals(countries.get(i).country);
            }
        }
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }

    public interface CountrySelectListener {
        void onCountrySelected(int position);
    }

    public class ViewHolder {
        public RadioButton radioButton;
        public RelativeLayout contentLayout;
        public TextView nameView;
        public TextView codeView;
    }

    /**
     * Returns 0 when nothing is selected, so callers cannot tell that case from the first entry
     * being selected.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).isSelected) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns the English country field, not the display name, or null when the list is null or
     * nothing is selected.
     */
    public final String getSelectedCountryName() {
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).isSelected) {
                    return countries.get(i).country;
                }
            }
        }
        return null;
    }
}
