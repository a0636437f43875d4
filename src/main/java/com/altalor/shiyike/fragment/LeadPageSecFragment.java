/*
 * Fragment that only inflates its fixed layout as the view, keeping no state and setting no
 * listeners.
 */
package com.altalor.shiyike.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalor.shiyike.R;

public class LeadPageSecFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passing null as root leaves the root layout_ attributes of the layout unresolved against
		// container.
		return inflater.inflate(R.layout.fragment_two_lead_layout, null);
	}
}
