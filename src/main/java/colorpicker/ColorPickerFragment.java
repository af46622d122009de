/*
 * Shows one round swatch for each entry of ThemeManager.backgroundColors in a horizontal list,
 * with the swatch at colorIndex drawn with a white ring. colorIndex arrives through the arguments.
 * A tap stores the new index and passes it to the hosting activity through PositionListener. Hosts
 * that do not implement that interface get no callback.
 */
package colorpicker;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ColorPickerBinding;
import listeners.PositionListener;
import thememanager.ThemeManager;

/**
 * A row of ThemeManager's backgrounds; the chosen one is ringed. A tap hands its index to the
 * host activity when it is a PositionListener (InCallBgPreviewActivity saves it).
 */
public class ColorPickerFragment extends Fragment {

    /**
     * Position of the ringed swatch; onBindViewHolder compares each position against it.
     */
    private int colorIndex;

    public static ColorPickerFragment newInstance(int colorIndex) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putInt("color_index", colorIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, so the first swatch is ringed by default.
            colorIndex = getArguments().getInt("color_index");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is used only to build the view here and is not kept in a field.
        ColorPickerBinding binding = ColorPickerBinding.inflate(inflater, container, false);
        binding.themeColorsRecyclerView.setLayoutManager(
                new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        binding.themeColorsRecyclerView.setAdapter(new ColorAdapter());
        return binding.getRoot();
    }

    private void onColorClicked(int position) {
        colorIndex = position;
        FragmentActivity activity = requireActivity();
        if (activity instanceof PositionListener) {
            ((PositionListener) activity).onPositionChanged(position);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 40 dp converted to pixels; at density 2.75 that is 110 px, with 22 px margins on
            // each side from size / 5.
            int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
            View swatch = new View(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.setMargins(size / 5, size / 5, size / 5, size / 5);
            swatch.setLayoutParams(params);
            // An anonymous ViewHolder is enough because the swatch view itself is all that binding
            // needs.
            return new RecyclerView.ViewHolder(swatch) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // A fresh drawable on each bind keeps a recycled view from carrying over the ring of
            // the position it showed before.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ThemeManager.getBackgroundColor(position));
            if (position == colorIndex) {
                // The ring is 6 pixels wide and opaque white, whatever the screen density.
                circle.setStroke(6, 0xFFFFFFFF);
            }
            holder.itemView.setBackground(circle);
            // The position is read when the tap happens, not captured at bind time, so it matches
            // the adapter's current layout.
            holder.itemView.setOnClickListener(v -> onColorClicked(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // The count comes from the array length, so getBackgroundColor is only asked for
            // indexes 0 to length - 1.
            return ThemeManager.backgroundColors.length;
        }
    }
}
