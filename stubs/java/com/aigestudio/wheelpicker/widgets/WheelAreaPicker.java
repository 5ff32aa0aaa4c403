// Working replacement for WheelPicker's WheelAreaPicker, written for this project: three side-by-side
// NumberPicker columns (province, city, district) filled from the class-path file /area/areas.json;
// changing the province refills the cities, changing the city refills the districts, and the first
// entries are selected at start. getProvince/getCity/getArea give the selected names.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONArray;
import org.json.JSONException;

public class WheelAreaPicker extends LinearLayout {
    private final JSONArray provinces;
    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;
    private final NumberPicker areaPicker;

    public WheelAreaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provinces = readAreas();
        provincePicker = addPicker(context);
        cityPicker = addPicker(context);
        areaPicker = addPicker(context);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities();
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillAreas();
            }
        });
        fill(provincePicker, provinces);
        fillCities();
    }

    public String getProvince() {
        return provinces.optJSONObject(provincePicker.getValue()).optString("name");
    }

    public String getCity() {
        return cities().optJSONObject(cityPicker.getValue()).optString("name");
    }

    public String getArea() {
        return areas().optJSONObject(areaPicker.getValue()).optString("name");
    }

    private JSONArray cities() {
        return provinces.optJSONObject(provincePicker.getValue()).optJSONArray("cities");
    }

    private JSONArray areas() {
        return cities().optJSONObject(cityPicker.getValue()).optJSONArray("areas");
    }

    private void fillCities() {
        fill(cityPicker, cities());
        fillAreas();
    }

    private void fillAreas() {
        fill(areaPicker, areas());
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private static void fill(NumberPicker picker, JSONArray entries) {
        String[] names = new String[entries.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = entries.optJSONObject(i).optString("name");
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }

    private JSONArray readAreas() {
        try (InputStream in = getClass().getResourceAsStream("/area/areas.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /area/areas.json", e);
        }
    }
}
