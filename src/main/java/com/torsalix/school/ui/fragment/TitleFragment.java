package com.torsalix.school.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torsalix.school.R;

/**
 * Title bar of the inner screens: back finishes the activity, a centre title and a right "+"
 * button that stays hidden until addNewBtn gives it a listener.
 */
public class TitleFragment extends Fragment {
    ImageButton backBtn, addBtn;
    TextView titleView;

    String title;
    View.OnClickListener newListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.title_fragment, container, false);
        backBtn = (ImageButton) view.findViewById(R.id.tf_backBtn);
        titleView = (TextView) view.findViewById(R.id.tf_titleView);
        addBtn = (ImageButton) view.findViewById(R.id.tf_addBtn);
        // Back closes the whole hosting activity, not just this fragment.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Values given before the view existed are applied now.
        if (title != null) {
            // Either setter may run before or after onCreateView; the value is kept and applied
            // once the view exists.
            titleView.setText(title);
        }
        if (newListener != null) {
            showNewBtn();
        }
        return view;
    }

    /**
     * Safe to call before the view is created; the text is shown in onCreateView.
     */
    public void addCenterBtn(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Before the view exists only the listener is kept; the button is shown in onCreateView.
     */
    public void addNewBtn(View.OnClickListener listener) {
        this.newListener = listener;
        if (addBtn != null) {
            showNewBtn();
        }
    }

    /**
     * Needs addBtn, so it is only called once the view exists.
     */
    private void showNewBtn() {
        addBtn.setOnClickListener(newListener);
        addBtn.setVisibility(View.VISIBLE);
    }
}
