/*
 * Last lead page. Its button opens MainActivity with no transition animation and finishes the host
 * activity, so Back does not return to the lead pages.
 */
package com.altalor.shiyike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.MainActivity;

public class LeadPageThirdFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null root ignores the layout parameters declared on the XML root
		// element until the fragment's container adds the view.
		View rootView = inflater.inflate(R.layout.fragment_three_lead_layout, null);
		rootView.findViewById(R.id.comebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().overridePendingTransition(0, 0);
				getActivity().finish();
			}
		});
		
		return rootView;
	}
}
