/*
 * Hosts the exchange screen, where a radio group picks the form shown in exchange_frameLayout: the
 * buy form for buy_radioButton and the sell form for any other checked id. Each change replaces
 * the child fragment with a new instance, so input typed in one form is not carried over when
 * switching.
 */
package cn.miravo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.miravo.R;

/**
 * 换汇: 在卖出申请与求购之间切换
 */
public class ExchangeFragment extends Fragment {

    public ExchangeFragment() {
        // Required empty public constructor
    }

    public static ExchangeFragment newInstance() {
        return new ExchangeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup exchangeRadioGroup = (RadioGroup) view.findViewById(R.id.exchange_radioGroup);
        exchangeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showForm(checkedId);
            }
        });

        // After recreation the child fragment manager restores the form that was showing, so the
        // first form is only added on a fresh creation.
        if (savedInstanceState == null) {
            showForm(exchangeRadioGroup.getCheckedRadioButtonId());
        }
    }

    private void showForm(int checkedId) {
        // Any other id, including -1 when nothing is checked, gets the sell form.
        Fragment form = checkedId == R.id.buy_radioButton ? ExchangeBuyFragment.newInstance() : ExchangeSellFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.exchange_frameLayout, form).commit();
    }
}
