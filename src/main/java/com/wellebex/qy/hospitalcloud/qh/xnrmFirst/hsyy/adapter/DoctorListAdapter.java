/*
 * Adapts a list of DoctorData to rows built from the doctor_header layout, using a single view
 * type. TypedAdapter calls getTypedView to inflate a row and getTypedViewValue to fill it, and
 * both paths end in the static bind. RegDoctorBaseActivity also uses bind to fill its own header,
 * so a list row and a doctor screen's header look the same.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.medutilities.ImageUtils;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment.FlagImageView;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.util.TypedAdapter;

import java.util.List;

/**
 * A list of doctors, each a doctor_header: photo with the expert flag, name, title and what the
 * doctor is good at.
 */
public class DoctorListAdapter extends TypedAdapter<DoctorData> {

    public DoctorListAdapter(List<DoctorData> data) {
        super(data);
    }

    @Override
    protected int getType(int position) {
        // Every position is type 0, matching the single type reported by getTypeCount.
        return 0;
    }

    @Override
    protected int getTypeCount() {
        return 1;
    }

    @Override
    protected View getTypedView(int position, int type, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout parameters and the list adds
        // the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_header, parent, false);
    }

    @Override
    protected void getTypedViewValue(ViewGroup parent, View typedView, int position, int type) {
        bind(typedView, getItem(position), true);
    }

    /** Fills a doctor_header view with {@code doc}; {@code goodAt} shows what the doctor is good at. */
    public static void bind(View header, DoctorData doc, boolean goodAt) {
        ((TextView) header.findViewById(R.id.doc_name)).setText(doc.getName());
        ((TextView) header.findViewById(R.id.doc_title)).setText(doc.getTitle());
        TextView good = (TextView) header.findViewById(R.id.doc_goodat);
        good.setText(doc.getGoodAt());
        // GONE rather than INVISIBLE, so the row collapses the space when goodAt is false.
        good.setVisibility(goodAt ? View.VISIBLE : View.GONE);
        FlagImageView image = (FlagImageView) header.findViewById(R.id.doc_image);
        // The expert flag is shown only when getExpert returns exactly 1.
        image.setFlag(1 == doc.getExpert());
        // The photo is loaded only when an image address is present.
        if (!TextUtils.isEmpty(doc.getImage())) {
            ImageUtils.loadImage(header.getContext(), doc.getImage(), 5, image);
        }
    }
}
