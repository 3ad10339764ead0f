package com.soldanix.tickets;

import android.os.Bundle;
import android.widget.TextView;

import com.soldanix.R;
import com.soldanix.TicketDetailsFragment;
import com.soldanix.UiConfig;
import com.soldanix.SoldaNixSdk;
import com.soldanix.activities.BaseSoldaNixActivity;

public class MyTicketsDetailsActivity extends BaseSoldaNixActivity {

    public static final String TAG = MyTicketsDetailsActivity.class.getSimpleName();
    private UiConfig uiConfig;
    private int ticketId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_my_tickets_details_activity);
        uiConfig = SoldaNixSdk.getInstance().getConfigManager().getConfig().getTicketsUiConfig();

        // Without the extra the id stays 0, and the title shows "#0".
        if (getIntent().hasExtra("uc_ticket_id"))
            ticketId = getIntent().getIntExtra("uc_ticket_id", 0);

        setupTitle();
        // Added only on first creation; after recreation the fragment manager restores the details
        // fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.uc_myTicketDetailsContainer, TicketDetailsFragment.newInstance(ticketId))
                    .commit();
        }
    }

    private void setupTitle() {
        TextView title = (TextView) findViewById(R.id.uc_myTicketsDetailsTitleTextView);
        // For example, id 1234 gives the title "#1234".
        title.setText("#" + String.valueOf(ticketId));
        applyTextStyleToView(title, uiConfig.getDetailsHeader().getTitleStyle(),
                getResources().getColor(R.color.uc_ticket_details_header_text_color));

        applyBackgroundAndText(findViewById(R.id.uc_myTicketsDetailsHeaderContainer),
                title, uiConfig.getDetailsHeader().getTitleStyle(),
                getResources().getColor(R.color.uc_tickets_background_grey),
                getResources().getColor(R.color.uc_ticket_details_header_text_color));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so this transition replaces the default finish animation.
        overridePendingTransition(R.anim.uc_right_in, R.anim.uc_left_out);
    }
}
