/*
 * Backs a basket list in which each row is one group of identical ordered articles, whose first
 * entry stands for the group and whose size is the ordered quantity. The add button copies that
 * first article into its group on the UI thread, but only after a background balance check against
 * the person's available amount when that check is enabled. The minus button removes the last
 * copy, drops an emptied group and leaves the screen once the basket is empty. After every change
 * the total in cents is summed again, formatted and pushed to the IOrderUpdate callback before the
 * list is redrawn.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IOrderUpdate;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleOption;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.events.OnPaymentViewUpdateEvent;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Items are the article lists themselves, so adding or removing a copy changes the group's size
 * and the quantity shown in its row.
 */
public class OrderBasketAdapter extends ArrayAdapter<ArrayList<Article>> {
    /**
     * Used to post work back to the UI thread, to inflate rows, to show dialogs and to leave the
     * screen once the basket is emptied.
     */
    private Activity m_activity = null;
    private View.OnClickListener m_oclAddArticle = null;
    private View.OnClickListener m_oclDropArticle = null;
    /**
     * Only consulted in getView for articles marked LASTORDER.
     */
    private View.OnClickListener m_oclAddLastOrder = null;
    /**
     * Receives the formatted basket total every time updatePrice runs; a null callback just skips
     * that.
     */
    private IOrderUpdate m_callback;
    /**
     * Holds the last balance dialog so that a new one is only opened when none exists or the
     * previous one is no longer showing, which stops repeated taps from stacking dialogs.
     */
    private Dialog m_dialog = null;

    // -------------------------------------------------------------------------
    // constructors
    // -------------------------------------------------------------------------
    public OrderBasketAdapter(ListView _lvOrders, Activity _activity, LinkedHashMap<String, ArrayList<Article>> _lhmArticles, IOrderUpdate _callback) {
        // The map's values are copied into a new outer list in the map's insertion order, but the
        // inner lists are the same objects the map holds, so adding or removing copies here also
        // changes the caller's map.
        super(_activity, R.layout.item_order_article, new ArrayList<ArrayList<Article>>(_lhmArticles.values()));
        Logger.enter();
        m_activity = _activity;
        m_callback = _callback;

        m_oclAddArticle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    // The tag is the row position set in getView, which identifies the group to
                    // extend.
                    final int iIndex = (Integer) v.getTag();
                    // die Gruppe des Klicks: die Liste kann sich ändern, solange der Task läuft
                    final ArrayList<Article> alClickedArticles = getItem(iIndex);

                    // Runs off the UI thread because the check may fetch fresh person data over
                    // the network.
                    TaskExecutor.executeAsynchronous(new Runnable() {

                        @Override
                        public void run() {
                            int iSkipAccountCheck;

                            // Without settings the account check is treated as skipped, so the
                            // article is added unchecked.
                            if (SlitteApp.getSettings() == null) {
                                iSkipAccountCheck = 1;
                            } else {
                                iSkipAccountCheck = SlitteApp.getSettings().getSkipAccountCheck();
                            }

                            boolean bNetPaymentActivated = Preferences.getPreference(SlitteApp.getAppContext(),
                                    "net_payment_activated", false);

                            // The balance is only checked when the settings demand it, the app is
                            // not the Pro variant and net payment was switched on in the
                            // preferences.
                            if (iSkipAccountCheck == 0 && !SlitteApp.isSlittePro() && bNetPaymentActivated) {
                                PersonData personData = SlitteApp.getPersonData();
                                // Starts negative so that, when no person data or no clicked
                                // article is available, the add is refused and the dialog path is
                                // taken.
                                int iSum = -1;

                                if (personData == null) {
                                    // Fetches person data when none is cached yet and then reads
                                    // the cache again.
                                    PayBitSystemConnector.getInstance().updatePersonData();
                                    personData = SlitteApp.getPersonData();
                                }

                                if (personData != null) {
                                    ArrayList<Article> alArticles = alClickedArticles;

                                    if (alArticles != null && alArticles.size() > 0) {
                                        Article article = alArticles.get(0);
                                        // Remaining balance after adding one more of this article
                                        // to the current basket total, all in cents; for example
                                        // 1000 available, a 300 article and an 800 basket give
                                        // -100.
                                        iSum = personData.getAmountAvailable() + 0 - (article.getTotalPrice(false) + getPriceTotal());
                                    }
                                }

                                if(iSum < 0) {
                                    // A shortfall computed from stale person data is checked once
                                    // more: the cache is cleared, refetched and the sum recomputed
                                    // before refusing.
                                    if(personData != null && personData.isTimeStampDeprecated()) {
                                        SlitteApp.setPersonData(null);
                                        PayBitSystemConnector.getInstance().updatePersonData();
                                        personData = SlitteApp.getPersonData();
                                        ArrayList<Article> alArticles = alClickedArticles;

                                        if (personData != null && alArticles != null && alArticles.size() > 0) {
                                            Article article = alArticles.get(0);
                                            iSum = personData.getAmountAvailable() + 0 - (article.getTotalPrice(false) + getPriceTotal());
                                        }
                                    }
                                    if (iSum < 0) {
                                        final int tmpSum = iSum;
                                        m_activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Turns the shortfall into a positive euro amount
                                                // for the message; -100 cents becomes "1.00"
                                                // followed by a non-breaking space and the euro
                                                // sign, with the decimal separator taken from the
                                                // default locale.
                                                String strAmount = String.format("%1.2f", (float) (tmpSum * -1) / 100f) + "\u00A0\u20AC";

                                                if (m_dialog == null) {
                                                    // Prepaid accounts get the load-account dialog with
                                                    // the missing cents, while all others get a plain OK
                                                    // dialog that states the missing amount.
                                                    if (SlitteApp.getSettings() != null && SlitteApp.getSettings().isPrePaid()) {
                                                        m_dialog = DialogManager.showLoadAccountDialog(m_activity, tmpSum * -1);
                                                    } else {
                                                        m_dialog = DialogManager.showOkDialog(m_activity, SlitteApp.getAppContext().getString(R.string.slitte_pro_insufficient_amount_available, strAmount), null, true);
                                                    }

                                                } else if (!m_dialog.isShowing()) {
                                                    if (SlitteApp.getSettings() != null && SlitteApp.getSettings().isPrePaid()) {
                                                        m_dialog = DialogManager.showLoadAccountDialog(m_activity, tmpSum * -1);
                                                    } else {
                                                        m_dialog = DialogManager.showOkDialog(m_activity, SlitteApp.getAppContext().getString(R.string.slitte_pro_insufficient_amount_available, strAmount), null, true);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    // Any shortfall ends the task here, whether or not a dialog
                                    // was opened, so nothing is added.
                                    return;

                                }
                            }

                            // we can only update the views in the UI-Thread
                            m_activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // inzwischen ganz entfernt: nichts hinzufügen
                                    if (!alClickedArticles.isEmpty()) {
                                        // A new copy of the group's first article is appended,
                                        // unselected, so each entry of the group is a separate
                                        // order item.
                                        Article newOrderArticle = new Article(alClickedArticles.get(0));
                                        newOrderArticle.setSelected(false);
                                        alClickedArticles.add(newOrderArticle);
                                    }
                                    updatePrice();
                                    // The payment view is only told about the change in the
                                    // delivery modes.
                                    if (SlitteApp.isTKWY() || SlitteApp.isDeliverService()) {
                                        EventBus.getInstance().post(new OnPaymentViewUpdateEvent(0));
                                    }

                                    notifyDataSetChanged();
                                }

                            });
                        }

                    });
                }

            }
        };

        m_oclDropArticle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getTag() != null) {
                    // Same position tag as the add button; the row's last copy is removed.
                    int iIndex = (Integer) v.getTag();
                    ArrayList<Article> alArticles = getItem(iIndex);
                    Article article = null;

                    // Guards the first-article lookup when the adapter holds no groups at all.
                    if (!isEmpty()) {
                        article = getItem(iIndex).get(0);
                    }

                    // Fehlersituation
                    if (article == null || alArticles == null) {
                        notifyDataSetChanged();
                        return;
                    }

                    if (!alArticles.isEmpty()) {
                        alArticles.remove(alArticles.size() - 1);
                    }
                    if (alArticles.isEmpty()) {
                        // An emptied group is taken out of the adapter, which also removes it from
                        // the list, and the order manager tidies its state.
                        remove(alArticles);
                        OrderArticleResManager.getInstance().cleanUpOrder();
                    }
                    updatePrice();

                    // With the last group gone the screen is left and the whole order cleared, so
                    // the event and redraw below are skipped.
                    if (isEmpty()) {
                        m_activity.onBackPressed();
                        OrderArticleResManager.getInstance().clearOrder(-1);
                        return;
                    }

                    if (SlitteApp.isTKWY() || SlitteApp.isDeliverService()) {
                        EventBus.getInstance().post(new OnPaymentViewUpdateEvent(0));
                    }

                    notifyDataSetChanged();

                }
            }
        };

        // Pushes the starting total to the callback so the price shows before any click.
        updatePrice();
    }

    // ---------------------------------------------------------------------------------------------
    // implement ArrayAdapter
    // ---------------------------------------------------------------------------------------------
    @Override
    public View getView(int _iPosition, View convertView, ViewGroup _parent) {
        View view = convertView;
        // Every row is rendered from its group's first article; the other entries are copies of
        // it.
        Article article = getItem(_iPosition).get(0);

        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused as is, so every field below is set or hidden in both
            // branches to clear values from the row it showed before.
            view = infalInflater.inflate(R.layout.item_article_order_basket, null);
        }

        TextView item = (TextView) view.findViewById(R.id.tvTitleArticle);

        item.setText(article.getArticleName());
        item.setTag(article);

        ImageView img = (ImageView) view.findViewById(R.id.ivArticleImage);

        if (img != null) {
            img.setVisibility(View.VISIBLE);
            img.setTag(article);
            ImageLoader.getInstance().load(article, img);
        }

        Button btnAdd = (Button) view.findViewById(R.id.btnAdd);

        // The button shows the price of one article, converted from cents, e.g. 450 becomes "4.50
        // €".
        btnAdd.setText(String.format("%1.2f", (float) article.getTotalPrice(false) / 100f) + " \u20ac");
        // The row position is stored as the tag so both click listeners can find the group.
        btnAdd.setTag(_iPosition);

        if (!(article.getSpecialArticle() == Article.SpecialArticle.LASTORDER)) {
            btnAdd.setOnClickListener(m_oclAddArticle);
        } else {
            btnAdd.setOnClickListener(m_oclAddLastOrder);
        }

        if (getItem(_iPosition).size() > 0) {
            Button btnMin = (Button) view.findViewById(R.id.btnMin);

            btnMin.setOnClickListener(m_oclDropArticle);
            btnMin.setVisibility(View.VISIBLE);
            // The minus button doubles as the quantity label, e.g. "3x" for a group of three
            // copies.
            btnMin.setText(getItem(_iPosition).size() + "x");
            btnMin.setTag(_iPosition);
        } else {
            Button btnMin = (Button) view.findViewById(R.id.btnMin);
            btnMin.setVisibility(View.GONE);
        }

        // A table check value of 2 greys out the whole row and its child views; the value -1 is
        // the colour int 0xFFFFFFFF, opaque white.
        if (article.getTableCheck() == 2) {
            view.setBackgroundResource(R.color.article_grey_invalid_table);
            View bg = view.findViewById(R.id.rlChildMainView);
            bg.setBackgroundResource(R.color.article_grey_invalid_table);
            View bgoption = view.findViewById(R.id.rlChildOption);
            bgoption.setBackgroundResource(R.color.article_grey_invalid_table);
        } else {
            view.setBackgroundColor(-1);
            View bg = view.findViewById(R.id.rlChildMainView);
            bg.setBackgroundColor(-1);
            View bgoption = view.findViewById(R.id.rlChildOption);
            bgoption.setBackgroundColor(-1);
        }

        // list of checked options
        TextView tvOptions = (TextView) view.findViewById(R.id.tvOptions);
        String strOptions = "";
        if (article.getArticleOptionGroups() != null) {
            // Names of all checked options from every group are joined one per line, e.g. checked
            // "Cheese" and "Bacon" give "Cheese\nBacon".
            for (ArticleOptionGroup articleGroup : article.getArticleOptionGroups()) {
                if (articleGroup.getOptions() != null) {
                    for (ArticleOption articleOption : articleGroup.getOptions()) {
                        if (articleOption.isChecked()) {
                            if (strOptions.length() > 0) {
                                strOptions += "\n";
                            }
                            strOptions += articleOption.getArticleOptionName();
                        }
                    }
                }
            }
        }
        if (tvOptions != null && strOptions.length() > 0) {
            tvOptions.setText(strOptions);
            tvOptions.setVisibility(View.VISIBLE);
        } else {
            tvOptions.setVisibility(View.GONE);
        }

        // person Id
        TextView tvPersonId = (TextView) view.findViewById(R.id.tvPersonID);
        // The person id is only shown for articles that carry one.
        if (article.getPersonId() != null) {
            tvPersonId.setText(article.getPersonId());
            tvPersonId.setVisibility(View.VISIBLE);
        } else {
            tvPersonId.setVisibility(View.GONE);
        }

        return view;

    }

    // -------------------------------------------------------------------------
    // implementation
    // -------------------------------------------------------------------------
    public int getOrderPrice(String _strPersonId) {
        Logger.enter();
        int iPriceTotal = 0;

        for (int i = 0; i < getCount(); i++)// alle Bestellseiten
        {
            ArrayList<Article> alArticles = getItem(i);

            for (Article article : alArticles)// iterate articles in this
            // menu
            {
                // skip articles with an invalid table
                if (article.getTableCheck() == 2) {
                    continue;
                }

                // With a non-null id, articles that have no person id are left out.
                if (_strPersonId == null || (article.getPersonId() != null && article.getPersonId().equals(_strPersonId))) {
                    iPriceTotal += article.getTotalPrice(false);
                }

            }
        }

        return iPriceTotal;
    }

    // -------------------------------------------------------------------------
    // implementation
    // -------------------------------------------------------------------------
    private void updatePrice() {
        Logger.enter();
        int iPriceTotal = 0;

        for (int i = 0; i < getCount(); i++)// alle Bestellseiten
        {
            ArrayList<Article> alArticles = getItem(i);

            for (Article article : alArticles)// iterate articles in this
            // menu
            {
                iPriceTotal += article.getTotalPrice(false);
            }
        }
        if (m_callback != null) {
            m_callback.updateTotalPrice(String.format("%1.2f", (float) iPriceTotal / 100f) + "\u00A0\u20AC");
        }
    }

    /**
     * Animates a view open over 180 ms from height 0 to its measured height; for a target of 200
     * px it is 100 px at half time.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the height becomes WRAP_CONTENT instead of the measured number, so
                // later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(180);
        v.startAnimation(animation);
    }

    /**
     * Shrinks a view from its current measured height to nothing over 180 ms, e.g. 200 px becomes
     * 150 px at a quarter of the time, and sets it to GONE at the end.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(180);
        v.startAnimation(animation);
    }
    // ============================================================
    // implementation
    // ============================================================
    private int getPriceTotal() {
        Logger.enter();
        int iPriceTotal = 0;

        for (int i = 0; i < getCount(); i++) {// alle Bestellseiten
            ArrayList<Article> alArticles = getItem(i);

            for (Article article : alArticles)// iterate articles in this menu
            {
                iPriceTotal += article.getTotalPrice(false);
            }
        }

        return iPriceTotal;
    }

    public void setSelectedID(int articleID) {
    }

}
