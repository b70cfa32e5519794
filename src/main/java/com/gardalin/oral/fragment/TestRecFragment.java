/*
 * Reuses the recording layout as a single restart screen, whose button asks GaussRecorderActivity
 * to RestartRec.
 */
package com.gardalin.oral.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gardalin.oral.R;
import com.galranex.recorder.GaussRecorderActivity;

public class TestRecFragment extends Fragment {
	private Button bt_rec;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gardalin_testingfragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bt_rec=(Button)getView().findViewById(R.id.gardalin_fragment_bttwo);
		// New background and label make the shared layout's record button act as restart.
		bt_rec.setBackgroundResource(R.drawable.gardalin_testcom_bts);
		bt_rec.setText("  重新开始  ");
		bt_rec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GaussRecorderActivity)getActivity()).RestartRec();
			}
		});
	}

}
