/*
 * Builds the rows of an animated expandable list of article groups and their articles, and turns
 * taps on those rows into changes to the shared order list held by OrderArticleResManager. Groups
 * and children are copied in at construction; children are looked up by group id, and header
 * groups show only a section title or end marker. Click listeners are created once in the
 * constructor and find their Article or ArticleOption through the tapped view's tag. Adding an
 * article runs payment-card, balance, area and mandatory-option checks on a background thread,
 * then stores the article under a JSON key and posts a basket update event. The shared dialog slot
 * m_dSlitteProNoCard, the price button width and the group animation flags carry state between
 * these callbacks.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IArticleImageLongClickListener;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.data.model.ArticleImage;
import com.Renrivo.android.slitte.data.model.ArticleOption;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.events.OnUpdateArticleInBasketEvent;
import com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.Renrivo.android.slitte.widgets.TextStyleAnimTextView;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * Besides the real-child methods that AnimatedExpandableListAdapter asks for, the adapter handles
 * group clicks, expands and collapses of the list it feeds.
 */
public class ArticleOverViewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

    /**
     * The list this adapter fills; it is used to register the click and collapse listeners, run
     * animated group toggles, post delayed work and redraw rows after basket changes.
     */
    private AnimatedExpandableListView m_elvParentView = null;
    /**
     * Groups in display order; every group position the list passes in is an index into this list.
     */
    private ArrayList<ArticleGroup> mGroups;
    /**
     * Children keyed by ArticleGroup id; a group with no entry, or a header group, reports zero
     * children.
     */
    private HashMap<Long, ArrayList<Article>> mChildren;
    /**
     * The same fragment is the long-click callback, starts new-card setup and is given the no-card
     * dialog so it can cancel it.
     */
    private OrderArticleOverviewFragment m_ParentFragement;
    /**
     * One slot for whichever dialog this adapter showed last (no card, area change, insufficient
     * balance); callers check it before showing another so dialogs do not stack.
     */
    private Dialog m_dSlitteProNoCard = null;

    private Activity m_activity;
    /**
     * These listeners are shared by every row and read their model object from the tapped view's
     * tag, so each row builder must set the tag before wiring the listener.
     */
    private View.OnClickListener m_oclChildExpand = null;
    private View.OnClickListener m_oclAddArticle = null;
    private View.OnClickListener m_oclDropArticle = null;
    private View.OnClickListener m_OptionOnClickListener = null;
    private View.OnClickListener m_oclAddLastOrder = null;
    private View.OnLongClickListener m_ArticleLongClickListener = null;
    private IArticleImageLongClickListener m_ArticleLongClickCallback = null;
    /**
     * Position last passed to onGroupExpanded; onGroupCollapse compares against it to decide
     * whether the price button width must be measured again.
     */
    private int m_iLastExpandedGroupPosition = 0;
    /**
     * Widest natural price button width seen since the last reset; narrower buttons get it as
     * their minimum width so prices line up in a column, and 0 means nothing measured yet.
     */
    private int m_iPriceButtonWidth = 0;
    /**
     * Bound to the main looper, so the delayed reset of mIsAnimating runs on the UI thread.
     */
    private Handler m_Handler = null;
    /**
     * Set for 500 ms after a group tap; group taps arriving meanwhile are swallowed so animations
     * do not overlap.
     */
    private boolean mIsAnimating = false;

    public ArticleOverViewAdapter(Activity context, ArrayList<ArticleGroup> groups, HashMap<Long, ArrayList<Article>> children,
            AnimatedExpandableListView _Parent, OrderArticleOverviewFragment _callback) {
        m_activity = context;
        // Only the list and map are new; ArticleGroup and Article objects are shared with the
        // caller, so flags set here, such as selected or checked, are visible to the caller as
        // well.
        mGroups = new ArrayList<ArticleGroup>(groups);
        mChildren = new HashMap<Long, ArrayList<Article>>(children);
        m_ArticleLongClickCallback = _callback;
        m_elvParentView = _Parent;
        m_ParentFragement = _callback;
        // Using the activity's main looper makes the handler post to the UI thread whichever
        // thread builds the adapter.
        m_Handler = new Handler(m_activity.getMainLooper());
        // Group taps reach onGroupClick, which always consumes them, so the list's own toggle
        // never runs and only the animated one does.
        m_elvParentView.setOnGroupClickListener(this);
        m_elvParentView.setOnGroupCollapseListener(this);

        // Returning true consumes the long press so no click follows; without a callback it
        // returns false and the press falls through.
        m_ArticleLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View _view) {
                Logger.enter();

                boolean bValue = false;
                if (m_ArticleLongClickCallback != null) {
                    m_ArticleLongClickCallback.onArticleImageLongClick(_view);
                    bValue = true;
                }

                return bValue;
            }
        };

        // The last-order pseudo article copies the previous order into the basket at once, without
        // the balance or option checks that normal articles go through.
        m_oclAddLastOrder = new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                OrderArticleResManager.getInstance().addLastOrderToOrder(false);
                EventBus.getInstance().post(new OnUpdateArticleInBasketEvent());
            }
        };

        // Toggles the option whose row was tapped and repaints its checkbox; the row's tag holds
        // the ArticleOption.
        m_OptionOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View _vOption) {
                ArticleOption clickedArticleOption = (ArticleOption) _vOption.getTag();
                ArticleOptionGroup articleOptionGroup = clickedArticleOption.getArticleOptionGroup();
                // Options without a group are ignored entirely, and their checked state stays
                // unchanged.
                if (articleOptionGroup != null) {
                    // invert the check state
                    clickedArticleOption.setChecked(!clickedArticleOption.isChecked());

                    _vOption.findViewById(R.id.optionCheck).setBackgroundResource(
                            clickedArticleOption.isChecked() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);

                    // A combobox group acts like radio buttons: checking one option unchecks the
                    // rest, while unchecking the current one leaves none checked.
                    if (articleOptionGroup.getOptionGroupType() == ArticleOptionGroup.OptionGroupType.OptionGroupTypeCombobox && clickedArticleOption.isChecked()) {
                        ArrayList<ArticleOption> alArticleOptions = clickedArticleOption.getArticleOptionGroup().getOptions();
                        ViewGroup vgParent = (ViewGroup) _vOption.getParent();
                        for (int i = 0; i < alArticleOptions.size(); i++) {
                            ArticleOption articleOption = alArticleOptions.get(i);
                            if (articleOption.getArticleOptionId() != clickedArticleOption.getArticleOptionId()) {
                                articleOption.setChecked(false);
                                // The sibling's row is looked up at the same index i in the layout
                                // that holds the tapped row, matching the order in which
                                // createOptions added the option rows.
                                View vChild = vgParent.getChildAt(i);
                                vChild.findViewById(R.id.optionCheck).setBackgroundResource(R.drawable.checkbox_normal);
                            }
                        }

                        ArticleOverViewAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        };
        // Opens or closes the inline detail panel under an article row; it is attached to the
        // title, the image and the option pointer container, all of which carry the Article as
        // their tag.
        m_oclChildExpand = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Article article = (Article) v.getTag();
                if (article.canExpand()) {
                    // The tapped views sit at different depths in the row, so the panel is
                    // searched two levels up first and three levels up if that finds nothing.
                    RelativeLayout tvExpandCount = (RelativeLayout) ((View) ((View) v.getParent()).getParent()).findViewById(R.id.rlArticleChild);
                    if (tvExpandCount == null) {
                        tvExpandCount = (RelativeLayout) ((View) ((View) ((View) v.getParent()).getParent()).getParent()).findViewById(
                                R.id.rlArticleChild);
                    }
                    ImageView ivOptionPointer = (ImageView) ((View) v.getParent()).findViewById(R.id.ivOptionPointer);
                    ImageView ivOptionPointerOpen = (ImageView) ((View) v.getParent()).findViewById(R.id.ivOptionPointerOpen);
                    ivOptionPointer.setColorFilter(m_activity.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
                    ivOptionPointerOpen.setColorFilter(m_activity.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
                    // A GONE panel means closed, so this branch opens it and the else branch
                    // closes it.
                    if (tvExpandCount.getVisibility() == View.GONE) {
                        // The selected flag lets getRealChildView rebuild the row with the panel
                        // already open after any list refresh.
                        article.setSelected(true);
                        tvExpandCount.setVisibility(View.VISIBLE);

                        // set tables
                        TextView tvTables = (TextView) tvExpandCount.findViewById(R.id.tvTables);
                        TextView tvText = (TextView) tvExpandCount.findViewById(R.id.tvText);
                        LinearLayout llOptions = (LinearLayout) tvExpandCount.findViewById(R.id.llOptions);
                        String strTablenumbers = article.getTables();
                        Settings settings = SlitteApp.getSettings();
                        // Tables are listed unless the order mode id is 2, and they are also
                        // listed when there are no settings; for example "1,2;5" is shown as "1,
                        // 2, 5" after the valid-tables text.
                        if (!TextUtils.isEmpty(strTablenumbers) && (settings == null || settings.getOrderModeId() != 2)) {
                            strTablenumbers = strTablenumbers.replace(",", ", ").replace(";", ", ");
                            tvTables.setText(SlitteApp.getAppContext().getString(R.string.valid_tables_text) + strTablenumbers);
                            tvTables.setVisibility(View.VISIBLE);
                        } else {
                            tvTables.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(article.getDescription())) {
                            tvText.setText(article.getDescription());
                            tvText.setVisibility(View.VISIBLE);
                        } else {
                            tvText.setVisibility(View.GONE);
                        }

                        // The option rows are filled before expand() measures the panel, so the
                        // target height includes them.
                        createOptions(llOptions, article);
                        expand(tvExpandCount);

                        // Rotate
                        RotateAnimation anim = new RotateAnimation(0f, 90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(180);
                        anim.setFillEnabled(true);
                        anim.setFillAfter(true);
                        ivOptionPointer.setVisibility(View.VISIBLE);
                        ivOptionPointerOpen.setVisibility(View.GONE);
                        ivOptionPointer.startAnimation(anim);
                    } else {
                        ivOptionPointer.setVisibility(View.VISIBLE);
                        ivOptionPointerOpen.setVisibility(View.GONE);
                        // Rotate
                        RotateAnimation anim = new RotateAnimation(90f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(180);
                        anim.setFillEnabled(true);
                        anim.setFillAfter(true);

                        ivOptionPointer.startAnimation(anim);
                        // collapse() shrinks the panel over 180 ms while the pointer turns back
                        // from 90 to 0 degrees.
                        collapse(tvExpandCount);

                        final View finalView = tvExpandCount;
                        // The selected flag is cleared only after 300 ms, once the 180 ms collapse
                        // has finished, so a row rebuilt mid-animation still shows an open panel
                        // instead of jumping shut.
                        m_elvParentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                article.setSelected(false);
                                finalView.setVisibility(View.GONE);
                            }
                        }, 300);
                    }
                }
            }
        };

        // Price button handler for normal articles; the button's tag holds the Article to add.
        m_oclAddArticle = new View.OnClickListener() {
            @Override
            public void onClick(View article_item) {
                final Article article = (Article) article_item.getTag();
                // The row's main view is the button's parent; it is used later to update the minus
                // button and, through the title, to find the detail panel.
                RelativeLayout tvExpandCount = (RelativeLayout) ((View) article_item.getParent()).findViewById(R.id.rlChildMainView);
                // The callback runs on the background thread of addArticleToOrderlist, so the
                // minus button update is posted to the view and applied 50 ms later on the UI
                // thread.
                ICallback callback = new ICallback() {
                    @Override
                    public void callback() {
                        final int iCountArticle = countArticleInBaskett(article);
                        if (iCountArticle > 0) {
                            tvExpandCount.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // /MinusArticle
                                    Button btnMin = (Button) tvExpandCount.findViewById(R.id.btnMin);
                                    btnMin.setOnClickListener(m_oclDropArticle);
                                    btnMin.setVisibility(View.VISIBLE);
                                    btnMin.setText(iCountArticle + "x");
                                    btnMin.setTag(article);
                                }
                            }, 50);
                        }
                    }
                };
                addArticleToOrderlist(article, callback, (TextView) tvExpandCount.findViewById(R.id.tvTitleArticle));
                // Rows are redrawn at once, before the background add has finished, which is why
                // the callback updates the minus button itself.
                m_elvParentView.invalidateViews();
            }
        };

        // Minus button handler: removes one matching article from the basket and redraws the
        // visible rows.
        m_oclDropArticle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Article article = (Article) v.getTag();
                removeArticleFromOrderlist(article, v);
                m_elvParentView.invalidateViews();
            }
        };
    }

    /**
     * Marks the group as animating its expand so the next getGroupView call plays the arrow
     * rotation, and clears the width so price buttons are measured again.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        Logger.enter();
        m_iPriceButtonWidth = 0;
        getGroup(groupPosition).setIsExpandAnimated(true);
    }

    /**
     * Toggles the tapped group with animation and collapses every other expanded group; returning
     * true stops the list's default toggling.
     */
    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, long id) {
        Logger.enter();

        if (mIsAnimating) {
            return true;
        }
        mIsAnimating = true;

        // Each animated toggle sets a flag before it starts and clears it in the completion
        // callback, which getGroupView uses to pick the arrow animation.
        if (parent.isGroupExpanded(groupPosition)) {
            getGroup(groupPosition).setIsCollapseAnimated(true);
            m_elvParentView.collapseGroupWithAnimation(groupPosition, new ICallback() {
                @Override
                public void callback() {
                    getGroup(groupPosition).setIsCollapseAnimated(false);
                }
            });
        } else {
            getGroup(groupPosition).setIsExpandAnimated(true);
            m_elvParentView.expandGroupWithAnimation(groupPosition, new ICallback() {
                @Override
                public void callback() {
                    getGroup(groupPosition).setIsExpandAnimated(false);
                }
            });
        }

        // Every other expanded group is closed too, so opening one group collapses the rest.
        for (int i = 0; i < getGroupCount(); i++) {
            if (m_elvParentView.isGroupExpanded(i) && i != groupPosition) {
                final int ti = i;
                getGroup(ti).setIsCollapseAnimated(true);
                m_elvParentView.collapseGroupWithAnimation(i, new ICallback() {
                    @Override
                    public void callback() {
                        getGroup(ti).setIsCollapseAnimated(false);
                    }
                });
            }
        }

        // The 500 ms lock matches the arrow rotation time set in getGroupView.
        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsAnimating = false;
            }
        }, 500L);

        return true;
    }

    @Override
    public Article getChild(int groupPosition, int childPosition) {
        // The group's id picks the children list; for example position 3 with group id 42 reads
        // mChildren.get(42).get(childPosition).
        return mChildren.get(mGroups.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is just its position inside the group, which hasStableIds() reports as
        // stable.
        return childPosition;
    }

    /**
     * Builds a fresh row on every call and ignores convertView, so all row state, open panel and
     * basket count included, is rebuilt from the Article each time.
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Logger.enter();

        final Article article = getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infalInflater.inflate(R.layout.item_expandable_child, null);

        TextView item = (TextView) view.findViewById(R.id.tvTitleArticle);
        item.setText(article.getArticleName());
        item.setTag(article);
        item.setOnClickListener(m_oclChildExpand);

        // Image
        ImageView img = (ImageView) view.findViewById(R.id.ivArticleImage);
        img.setImageDrawable(null);

        if (img != null) {
            img.setVisibility(View.VISIBLE);
            img.setTag(article);
            img.setOnLongClickListener(m_ArticleLongClickListener);
            // ImageLoader is handed the article and the view and fills in the picture; the tag and
            // long-click listener are set first so the callback can read the article.
            ImageLoader.getInstance().load(article, img);
        }
        img.setOnClickListener(m_oclChildExpand);

        Button btnAdd = (Button) view.findViewById(R.id.btnAdd);
        // Prices are in hundredths: getPriceBrutto() 1250 becomes "12.50 €", with the default
        // locale's decimal separator.
        String strPriceText = String.format("%1.2f", ((float) article.getPriceBrutto() / 100)) + " \u20AC";

        btnAdd.setText(strPriceText);
        btnAdd.setTag(article);

        GroupPositionView gpv = new GroupPositionView();
        gpv.mGroupView = parent;
        gpv.miPosition = groupPosition;

        // The last-order pseudo article gets the copy-last-order handler instead of the
        // single-article add.
        if (article.getSpecialArticle() != Article.SpecialArticle.LASTORDER) {
            btnAdd.setOnClickListener(m_oclAddArticle);
        } else {
            btnAdd.setOnClickListener(m_oclAddLastOrder);
        }

        // measure(0, 0) uses unspecified specs and yields the natural width; for example 180 then
        // 150 stores 180 and gives the second button a 180 minimum, while a wider later button
        // raises the stored value for the rows after it.
        btnAdd.measure(0, 0);
        if (btnAdd.getMeasuredWidth() > m_iPriceButtonWidth) {
            m_iPriceButtonWidth = btnAdd.getMeasuredWidth();
        } else {
            btnAdd.setMinimumWidth(m_iPriceButtonWidth);
        }

        // /OptionPoiner
        ImageView ivOptionPointer = (ImageView) view.findViewById(R.id.ivOptionPointer);
        RelativeLayout rlOptionPointerContainer = (RelativeLayout) view.findViewById(R.id.rlOptionPointerContainer);
        ImageView ivOptionPointerOpen = (ImageView) view.findViewById(R.id.ivOptionPointerOpen);
        ivOptionPointer.setColorFilter(m_activity.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
        ivOptionPointerOpen.setColorFilter(m_activity.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
        ivOptionPointerOpen.setVisibility(View.GONE);
        // The pointer is made tappable only when there is something to expand: option groups, a
        // description or a table list.
        if ((article.getArticleOptionGroups() != null && article.getArticleOptionGroups().size() > 0)
                || (article.getDescription() != null && !TextUtils.isEmpty(article.getDescription()))
                || (article.getTables() != null && !TextUtils.isEmpty(article.getTables()))) {
            rlOptionPointerContainer.setVisibility(View.VISIBLE);
            rlOptionPointerContainer.setTag(article);
            rlOptionPointerContainer.setOnClickListener(m_oclChildExpand);
        }
        // A selected article's panel is rebuilt already open, without animation, with the open
        // pointer showing instead of the closed one.
        if (article.isSelected()) {
            View expand = view.findViewById(R.id.rlArticleChild);
            expand.setVisibility(View.VISIBLE);
            ivOptionPointer.setVisibility(View.GONE);
            ivOptionPointerOpen.setVisibility(View.VISIBLE);

            // set tables
            TextView tvTables = (TextView) view.findViewById(R.id.tvTables);
            TextView tvText = (TextView) view.findViewById(R.id.tvText);
            LinearLayout llOptions = (LinearLayout) view.findViewById(R.id.llOptions);
            String strTablenumbers = article.getTables();
            Settings settings = SlitteApp.getSettings();
            // Same table rule as in the expand handler: hidden when order mode id is 2, shown when
            // there are no settings.
            if (!TextUtils.isEmpty(strTablenumbers) && (settings == null || settings.getOrderModeId() != 2)) {
                strTablenumbers = strTablenumbers.replace(",", ", ").replace(";", ", ");
                tvTables.setText(SlitteApp.getAppContext().getString(R.string.valid_tables_text) + strTablenumbers);
                tvTables.setVisibility(View.VISIBLE);
            } else {
                tvTables.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(article.getDescription())) {
                tvText.setText(article.getDescription());
                tvText.setVisibility(View.VISIBLE);
            } else {
                tvText.setVisibility(View.GONE);
            }

            createOptions(llOptions, article);
            // The options layout is forced visible and laid out again because the panel appears
            // without going through expand().
            llOptions.setVisibility(View.VISIBLE);
            llOptions.requestLayout();
        } else {
            // Closed rows show a normal title and a hidden panel; the null check covers a layout
            // without a panel.
            View expand = view.findViewById(R.id.rlArticleChild);
            item.setTypeface(null, Typeface.NORMAL);
            if (expand != null) {
                expand.setVisibility(View.GONE);
            }
        }

        // The last child directly before a header group gets the card background; for groups [A,
        // header, B], the last article of A is the one that gets it.
        if (isLastChild && getGroupCount() - 1 >= groupPosition + 1 && getGroup(groupPosition + 1).isHeader()) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.llChildMainView);
            if (Build.VERSION.SDK_INT >= 16) {
                ll.setBackgroundColor(m_activity.getResources().getColor(R.color.card_background));
            }
        } else {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.llChildMainView);
            ll.setBackgroundColor(Color.WHITE);
        }

        //Dont show DropBasket Button
        Button btnMin = (Button) view.findViewById(R.id.btnMin);
        btnMin.setVisibility(View.GONE);

        // /MinusArticle
        final int iCountArticle = countArticleInBaskett(article);
        if (iCountArticle > 0) {
            Button btnMin2 = (Button) view.findViewById(R.id.btnMin);
            btnMin2.setOnClickListener(m_oclDropArticle);
            btnMin2.setVisibility(View.VISIBLE);
            btnMin2.setText(iCountArticle + "x");
            btnMin2.setTag(article);
            rlOptionPointerContainer.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Create view with all options
     * 
     * @param _optionsView
     * @param _article
     */
    private void createOptions(LinearLayout _optionsView, Article _article) {
        // remove all option views
        _optionsView.removeAllViews();

        // Option rows from all option groups are flattened into one layout, which was emptied
        // first so reopening does not add duplicates; an article with no option groups gets a
        // hidden layout.
        if (_article.getArticleOptionGroups() != null) {
            String strOptionText = null;
            LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (ArticleOptionGroup articleGroup : _article.getArticleOptionGroups()) {
                if (articleGroup.getOptions() != null) {
                    for (ArticleOption articleOption : articleGroup.getOptions()) {
                        // Each option row carries its ArticleOption as tag for the shared option
                        // click listener.
                        LinearLayout llOption = (LinearLayout) infalInflater.inflate(R.layout.item_option, null);

                        TextView fftvOptionText = (TextView) llOption.findViewById(R.id.optionText);
                        ImageView ivOptionCheck = (ImageView) llOption.findViewById(R.id.optionCheck);
                        View vOptionGap = llOption.findViewById(R.id.optionGap);

                        llOption.setTag(articleOption);
                        llOption.setOnClickListener(m_OptionOnClickListener);

                        // fill options
                        int iPriceBrutto = articleOption.getPriceBrutto();
                        // A positive surcharge is appended, e.g. price 50 gives "Name (+0.50 €)";
                        // zero or negative shows the name only.
                        if (iPriceBrutto > 0) {
                            strOptionText = articleOption.getArticleOptionName()
                                    + " (+"
                                    + String.format("%1.2f", ((float) iPriceBrutto / 100)) + " \u20AC)";
                        } else {
                            strOptionText = articleOption.getArticleOptionName();
                        }

                        fftvOptionText.setText(strOptionText);
                        // Option texts longer than 80 characters give the checkbox explicit square
                        // layout params of the option image size, with an ALIGN_TOP rule.
                        if (strOptionText.length() > 80) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) m_activity.getResources().getDimension(
                                    R.dimen.article_option_image_size),
                                    (int) m_activity.getResources().getDimension(R.dimen.article_option_image_size));
                            params.addRule(RelativeLayout.ALIGN_TOP);
                            ivOptionCheck.setLayoutParams(params);
                        }

                        ivOptionCheck.setBackgroundResource(articleOption.isChecked() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);

                        // The gap view is shown only for options whose background id is bg_bottom
                        // or bg_full.
                        int iListViewBackground = articleOption.getListViewBackgroundId();
                        if (iListViewBackground == R.drawable.bg_bottom || iListViewBackground == R.drawable.bg_full) {
                            vOptionGap.setVisibility(View.VISIBLE);
                        } else {
                            vOptionGap.setVisibility(View.GONE);
                        }

                        _optionsView.addView(llOption);
                    }
                }
            }

            _optionsView.setVisibility(View.VISIBLE);
        } else {
            _optionsView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        int retval = 0;
        // Header groups never report children even if the map has an entry for their id.
        if (mGroups.get(groupPosition).isHeader() == false && mChildren.get(mGroups.get(groupPosition).getId()) != null) {
            retval = mChildren.get(mGroups.get(groupPosition).getId()).size();
        }
        return retval;
    }

    @Override
    public ArticleGroup getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids come from the ArticleGroup and are reported as stable by hasStableIds().
        return mGroups.get(groupPosition).getId();
    }

    /**
     * Recycles convertView through a GroupViewHolder stored in its tag and fills it either as a
     * header row or as an expandable group row.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Logger.enter();

        GroupViewHolder viewholder = null;
        ArticleGroup item = getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_expandable_parent, null);

            viewholder = new GroupViewHolder();
            viewholder.llGroupParentChild = (LinearLayout) convertView.findViewById(R.id.llGroupParentChild);
            viewholder.llAreas = (LinearLayout) convertView.findViewById(R.id.llAreas);
            viewholder.llAreasEnd = (LinearLayout) convertView.findViewById(R.id.llAreasEnd);
            viewholder.tvCountArticle = (TextView) convertView.findViewById(R.id.tvCountArticle);
            viewholder.tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
            viewholder.tvTitleGroup = (TextStyleAnimTextView) convertView.findViewById(R.id.tvTitleGroup);
            viewholder.ivParentArrowAnimate = (ImageView) convertView.findViewById(R.id.ivParentArrowAnimate);
            viewholder.ivParentArrowNormal = (ImageView) convertView.findViewById(R.id.ivParentArrowNormal);
            viewholder.ivParentArrowExpanded = (ImageView) convertView.findViewById(R.id.ivParentArrowExpanded);
        } else {
            viewholder = (GroupViewHolder) convertView.getTag();
        }

        // All areas are hidden first and then one is shown; the end-of-list header uses INVISIBLE
        // so its area keeps its space without drawing.
        if (item.isHeader()) {
            viewholder.llGroupParentChild.setVisibility(View.GONE);
            viewholder.llAreas.setVisibility(View.GONE);
            viewholder.llAreasEnd.setVisibility(View.GONE);
            if (item.getSpecialType() == ArticleGroup.SpecialType.ENDOFLIST) {
                viewholder.llAreasEnd.setVisibility(View.INVISIBLE);
            } else {
                viewholder.llAreas.setVisibility(View.VISIBLE);
                viewholder.tvHeader.setText(item.getName());
            }
        } else {
            viewholder.llGroupParentChild.setVisibility(View.VISIBLE);
            viewholder.llAreas.setVisibility(View.GONE);
            viewholder.llAreasEnd.setVisibility(View.GONE);
            viewholder.tvTitleGroup.setText(item.getName());
            viewholder.tvCountArticle.setVisibility(View.GONE);

            // Favorites and last order show no article count
            if (!item.isFavorites() && !item.isLastOrder()) {
                // The badge sums basket counts over the group's children, e.g. counts 2, 0 and 1
                // show "3"; it is filled only while the group is collapsed and otherwise stays
                // hidden as set above.
                int iTotalArticle = 0;

                for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                    iTotalArticle += countArticleInBaskett(getChild(groupPosition, i));
                }
                if (!isExpanded) {
                    if (iTotalArticle > 0) {
                        viewholder.tvCountArticle.setVisibility(View.VISIBLE);
                        viewholder.tvCountArticle.setText("" + iTotalArticle);
                    } else {
                        viewholder.tvCountArticle.setVisibility(View.GONE);
                    }
                }
            }

            // An expand flag takes priority over a collapse flag, and both over the steady open or
            // closed arrow, so an animation started in onGroupClick is the one drawn.
            if (item.isExpandAnimated()) {
                viewholder.ivParentArrowNormal.setVisibility(View.GONE);
                viewholder.ivParentArrowAnimate.setVisibility(View.VISIBLE);
                viewholder.ivParentArrowExpanded.setVisibility(View.GONE);
                viewholder.tvTitleGroup.setTypeface(null, Typeface.BOLD, true);

                RotateAnimation ra = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                // 500 ms arrow rotation, the same length as the group click lock.
                ra.setDuration(500L);
                ra.setFillEnabled(true);
                ra.setFillAfter(true);
                viewholder.ivParentArrowAnimate.startAnimation(ra);
            } else if (item.isCollapseAnimated()) {
                viewholder.ivParentArrowNormal.setVisibility(View.GONE);
                viewholder.ivParentArrowAnimate.setVisibility(View.VISIBLE);
                viewholder.ivParentArrowExpanded.setVisibility(View.GONE);
                viewholder.tvTitleGroup.setTypeface(null, Typeface.NORMAL, true);

                RotateAnimation ra = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(500L);
                ra.setFillEnabled(true);
                ra.setFillAfter(true);
                viewholder.ivParentArrowAnimate.startAnimation(ra);
            } else {
                if (isExpanded) {
                    viewholder.ivParentArrowNormal.setVisibility(View.GONE);
                    viewholder.ivParentArrowAnimate.setVisibility(View.GONE);
                    viewholder.ivParentArrowExpanded.setVisibility(View.VISIBLE);
                    viewholder.tvTitleGroup.setTypeface(null, Typeface.BOLD, false);
                } else if (!isExpanded) {
                    viewholder.ivParentArrowAnimate.setVisibility(View.GONE);
                    viewholder.ivParentArrowNormal.setVisibility(View.VISIBLE);
                    viewholder.ivParentArrowExpanded.setVisibility(View.GONE);
                    viewholder.tvTitleGroup.setTypeface(null, Typeface.NORMAL, false);
                }
            }
        }
        viewholder.ivParentArrowAnimate.setColorFilter(m_activity.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
        viewholder.ivParentArrowExpanded.setColorFilter(m_activity.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
        viewholder.ivParentArrowNormal.setColorFilter(m_activity.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

        // The group keeps a reference to the view that currently shows it.
        item.setConvertedView(convertView);
        // The holder is stored as the tag only here, after it is created and filled, so the next
        // recycle of this view finds it.
        convertView.setTag(viewholder);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids come from the groups and child ids are positions, so the list can keep
        // expansion state across data changes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Expanding the same group as last time clears the stored price button width so it is measured
     * again; the position is then recorded for onGroupCollapse.
     */
    @Override
    public void onGroupExpanded(int iGroupPosition) {
        super.onGroupCollapsed(iGroupPosition);
        if (m_iLastExpandedGroupPosition == iGroupPosition) {
            m_iPriceButtonWidth = 0;
        }
        m_iLastExpandedGroupPosition = iGroupPosition;
    }

    /**
     * Caches the group row's views so a recycled row skips the findViewById lookups.
     */
    private class GroupViewHolder {

        protected LinearLayout llGroupParentChild;
        protected LinearLayout llAreas;
        protected LinearLayout llAreasEnd;
        protected TextView tvCountArticle;
        protected TextView tvHeader;
        protected TextStyleAnimTextView tvTitleGroup;
        protected ImageView ivParentArrowAnimate;
        protected ImageView ivParentArrowNormal;
        protected ImageView ivParentArrowExpanded;
    }

    /**
     * Pairs a group's parent view with the group position.
     */
    private class GroupPositionView {

        public ViewGroup mGroupView;
        public int miPosition;
    }

    /**
     * Checks whether the article may be added and, if so, adds it to the order list on a
     * background thread; on success _callback runs on that thread, and on missing options the
     * article's panel is opened through vForExpandArticle.
     */
    public void addArticleToOrderlist(final Article article, final ICallback _callback, final TextView vForExpandArticle) {
        Logger.enter();

        if (article != null) {
            final PersonData personData = SlitteApp.getPersonData();
            // In pro mode with no person data there is no card: a dialog is shown instead and
            // nothing is added.
            if (SlitteApp.isSlittePro() && personData == null) {
                // The cash payment choice dismisses the dialog, clears the slot and starts card
                // setup on a background thread with a fixed card string.
                DialogInterface.OnClickListener oclCashPayment = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dil, int arg1) {
                        dil.dismiss();
                        m_dSlitteProNoCard = null;

                        TaskExecutor.executeAsynchronous(new Runnable() {
                            @Override
                            public void run() {
                                m_ParentFragement.initNewCard("DUMMY_BARVK123", m_dSlitteProNoCard);
                            }
                        });

                    }
                };

                // The preference defaults to true, so the cash payment button is offered unless it
                // was turned off.
                boolean bCashPayment = Preferences.getPreference(SlitteApp.getAppContext(),
                        "PREFERENCES_KISOK_MODE_CASH_PAYMENT_ACTIVE", true);
                // With cash payment off, the dialog offers only a cancel button.
                if (!bCashPayment) {
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_dSlitteProNoCard = DialogManager.show(m_activity, null,
                                    SlitteApp.getAppContext().getString(R.string.slitte_pro_no_card),
                                    SlitteApp.getAppContext().getString(R.string.cancel), null, true);
                        }
                    });
                } else {
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_dSlitteProNoCard = DialogManager
                                    .show(m_activity, null, SlitteApp.getAppContext().getString(R.string.slitte_pro_no_card),
                                            SlitteApp.getAppContext().getString(R.string.cash_payment), oclCashPayment,
                                            SlitteApp.getAppContext().getString(R.string.cancel), null, true);
                        }
                    });
                }

                // runOnUiThread runs the runnable at once when already on the UI thread, so on the
                // usual tap path the dialog is assigned before it is passed to the fragment.
                m_ParentFragement.setSlitteProNoCardForCancel(m_dSlitteProNoCard);
            } else {
                // The checks run off the UI thread; every dialog or view change inside is posted
                // back with runOnUiThread or postDelayed.
                TaskExecutor.executeAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        Logger.enter();

                        // The balance is checked before the options, so a short balance shows its
                        // dialog even when options are also missing.
                        if (availableAmountOk(personData, article)) {

                            if (optionsOk(article)) {
                                // all seems ok
                                if (OrderArticleResManager.getInstance().getOrderList() != null) {
                                    // An order may hold only one area: the first non-empty basket
                                    // list whose first article has a positive area decides, and
                                    // the article's area must be positive for the check to run.
                                    long lArticleAreaId = article.getArticleAreaId();

                                    if (!OrderArticleResManager.getInstance().getOrderList().isEmpty() && lArticleAreaId > 0) {

                                        Article orderlistArticle = null;
                                        for (ArrayList<Article> alArticles : OrderArticleResManager.getInstance().getOrderList().values()) {
                                            if (alArticles != null && !alArticles.isEmpty()) {
                                                orderlistArticle = alArticles.get(0);

                                                if (orderlistArticle != null && orderlistArticle.getArticleAreaId() > 0) {
                                                    if (orderlistArticle.getArticleAreaId() != lArticleAreaId) {
                                                        final long lArticleAreaId2 = lArticleAreaId;
                                                        // On confirmation the order is cleared for the new
                                                        // area and the add is retried; the basket is then
                                                        // empty, so the area check passes.
                                                        DialogInterface.OnClickListener oclYes = new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                OrderArticleResManager.getInstance().clearOrder(lArticleAreaId2);
                                                                addArticleToOrderlist(article, _callback, vForExpandArticle);
                                                                ArticleOverViewAdapter.this.notifyDataSetChanged();
                                                            }
                                                        };

                                                        m_activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Logger.enter();

                                                                // The area question is shown only when no other
                                                                // adapter dialog is currently open.
                                                                if (m_dSlitteProNoCard == null) {
                                                                    m_dSlitteProNoCard = DialogManager.showYesNoDialog(m_activity, -1,
                                                                            SlitteApp.getAppContext().getString(R.string.area_text), oclYes, null,
                                                                            true);
                                                                } else {
                                                                    if (!m_dSlitteProNoCard.isShowing()) {
                                                                        m_dSlitteProNoCard = DialogManager.showYesNoDialog(m_activity, -1,
                                                                                SlitteApp.getAppContext().getString(R.string.area_text), oclYes, null,
                                                                                true);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                        // Nothing is added until the user confirms the area
                                                        // change.
                                                        return;
                                                    }
                                                    // The first list with a positive area has the same
                                                    // area, so no other list is examined and the add
                                                    // goes ahead.
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // A new Article built from the listed one goes into the
                                    // basket, with its selected flag cleared.
                                    Article orderArticle = new Article(article);
                                    orderArticle.setSelected(false);
                                    // The add happens only when settings exist and the order mode
                                    // id is not 2; otherwise nothing is stored and _callback is
                                    // not called.
                                    if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getOrderModeId() != 2) {
                                        if (SlitteApp.isSlittePro() && personData != null) {
                                            String strPersonId = personData.getPersonId();
                                            orderArticle.setPersonId(strPersonId);
                                        }

                                        // The article's JSON form is the key, so identical
                                        // articles (same options and person) share one list whose
                                        // size is the quantity; adding the same article twice
                                        // gives one key holding two entries.
                                        String strKey = orderArticle.toJSON().toString();
                                        if (!OrderArticleResManager.getInstance().getOrderList().containsKey(strKey)) {
                                            ArrayList<Article> alArticles = new ArrayList<Article>();
                                            alArticles.add(orderArticle);
                                            OrderArticleResManager.getInstance().getOrderList().put(strKey, alArticles);
                                        } else {
                                            ArrayList<Article> alArticles = OrderArticleResManager.getInstance().getOrderList().get(strKey);
                                            alArticles.add(orderArticle);
                                        }

                                        EventBus.getInstance().post(new OnUpdateArticleInBasketEvent());

                                        // A manual change to the basket resets the last-order key
                                        // to -1.
                                        if (OrderArticleResManager.getInstance().getLastOrderKey() != -1) {
                                            OrderArticleResManager.getInstance().setLastOrderKey(-1);
                                        }

                                        if (_callback != null) {
                                            _callback.callback();
                                        }
                                    }
                                }
                            } else {
                                // Options are missing: the article's detail panel is found two
                                // levels above its title view.
                                RelativeLayout tvExpandCount = (RelativeLayout) ((View) ((View) vForExpandArticle.getParent()).getParent())
                                        .findViewById(R.id.rlArticleChild);
                                // expand article
                                m_activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A closed panel is opened so the options can be picked;
                                        // if it is already open, a dialog says not all options are
                                        // selected.
                                        if (tvExpandCount.getVisibility() == View.GONE) {
                                            article.setSelected(true);
                                            tvExpandCount.setVisibility(View.VISIBLE);

                                            // set tables
                                            TextView tvTables = (TextView) tvExpandCount.findViewById(R.id.tvTables);
                                            TextView tvText = (TextView) tvExpandCount.findViewById(R.id.tvText);
                                            LinearLayout llOptions = (LinearLayout) tvExpandCount.findViewById(R.id.llOptions);
                                            String strTablenumbers = article.getTables();
                                            Settings settings = SlitteApp.getSettings();
                                            if (!TextUtils.isEmpty(strTablenumbers)
                                                    && (settings == null || settings.getOrderModeId() != 2)) {
                                                strTablenumbers = strTablenumbers.replace(",", ", ").replace(";", ", ");
                                                tvTables.setText(SlitteApp.getAppContext().getString(R.string.valid_tables_text) + strTablenumbers);
                                                tvTables.setVisibility(View.VISIBLE);
                                            } else {
                                                tvTables.setVisibility(View.GONE);
                                            }

                                            if (!TextUtils.isEmpty(article.getDescription())) {
                                                tvText.setText(article.getDescription());
                                                tvText.setVisibility(View.VISIBLE);
                                            } else {
                                                tvText.setVisibility(View.GONE);
                                            }

                                            createOptions(llOptions, article);
                                            expand(tvExpandCount);
                                        } else {
                                            DialogManager.showOkDialog(m_activity,
                                                    m_activity.getResources().getString(R.string.not_all_options_selected), null, true);
                                        }
                                        // The list is refreshed so the row is rebuilt with the
                                        // article's new selected state.
                                        ArticleOverViewAdapter.this.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true unless the balance check applies and the basket plus this article would
     * overdraw it; the check applies only when the skip flag is 0, not in pro mode and with net
     * payment turned on, and no settings counts as skip flag 1.
     */
    private boolean availableAmountOk(final PersonData _personData, final Article _article) {
        Logger.enter();

        boolean retval = true;
        int iSkipAccountCheck = SlitteApp.getSettings() == null ? 1 : SlitteApp.getSettings().getSkipAccountCheck();
        boolean bNetPaymentActivated = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated", false); // is net payment active?

        if (iSkipAccountCheck == 0 && !SlitteApp.isSlittePro() && bNetPaymentActivated) {
            // The app's current person data is used; when it is absent it is refreshed once
            // through the connector and read again.
            PersonData personData = SlitteApp.getPersonData();
            if (personData == null) {
                PayBitSystemConnector.getInstance().updatePersonData();
                personData = SlitteApp.getPersonData();
            }
            if (personData != null) {
                int iSum = 0;
                iSum += personData.getAmountAvailable();

                // Balance minus this article minus the basket; for example 1000 available, article
                // 450 and basket 700 give -150, a shortfall of 1.50 €.
                iSum -= _article.getTotalPrice(false) + getPriceTotal();

                if (iSum < 0) {
                    // Outdated person data is cleared and the check runs again, which reloads it
                    // through the connector before comparing.
                    if (personData.isTimeStampDeprecated()) {
                        // person data is outdated... set personData to null and try again
                        SlitteApp.setPersonData(null);
                        retval = availableAmountOk(personData, _article);
                    } else {
                        // The shortfall is shown as a positive amount with a non-breaking space
                        // before the euro sign.
                        final String strAmount = String.format("%1.2f", ((float) iSum * -1 / 100)) + "\u00a0\u20ac";
                        final int imSum = iSum;
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_dSlitteProNoCard == null) {
                                    // Prepaid setups get a load-account dialog for the missing
                                    // amount in hundredths; others get an OK dialog stating it.
                                    if (SlitteApp.getSettings() != null && SlitteApp.getSettings().isPrePaid()) {
                                        m_dSlitteProNoCard = DialogManager.showLoadAccountDialog(m_activity, imSum * (-1));
                                    } else {
                                        m_dSlitteProNoCard = DialogManager.showOkDialog(m_activity,
                                                SlitteApp.getAppContext().getString(R.string.slitte_pro_insufficient_amount_available, strAmount),
                                                null, true);
                                    }
                                } else {
                                    if (!m_dSlitteProNoCard.isShowing()) {
                                        if (SlitteApp.getSettings() != null && SlitteApp.getSettings().isPrePaid()) {
                                            m_dSlitteProNoCard = DialogManager.showLoadAccountDialog(m_activity, imSum * (-1));
                                        } else {
                                            m_dSlitteProNoCard = DialogManager.showOkDialog(m_activity,
                                                    SlitteApp.getAppContext().getString(R.string.slitte_pro_insufficient_amount_available, strAmount),
                                                    null, true);
                                        }
                                    }
                                }
                            }
                        });
                        // false is returned at once while the dialog is posted to the UI thread.
                        retval = false;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Sums getTotalPrice(false) over every article in every basket list; an empty basket gives 0.
     */
    private int getPriceTotal() {
        Logger.enter();

        int iPriceTotal = 0;

        if (!OrderArticleResManager.getInstance().getOrderList().isEmpty()) {
            for (ArrayList<Article> alArticles : OrderArticleResManager.getInstance().getOrderList().values()) {
                for (Article article : alArticles) {
                    iPriceTotal += article.getTotalPrice(false);
                }
            }
        }

        return iPriceTotal;
    }

    /**
     * Every mandatory option group needs at least one checked option, and articles with no
     * mandatory group pass; for example a satisfied mandatory group followed by one with nothing
     * checked gives false.
     */
    private boolean optionsOk(Article _article) {
        Logger.enter();

        boolean retval = false;
        boolean mandatoryOptions = false;
        if (_article.getArticleOptionGroups() != null) {
            for (ArticleOptionGroup optionGroup : _article.getArticleOptionGroups()) {
                if (optionGroup.getMandatoryFlag()) {
                    mandatoryOptions = true;

                    // optionGroup with mandatory flag
                    for (ArticleOption articleOption : optionGroup.getOptions()) {
                        if (articleOption.isChecked()) {
                            retval = true;
                            break;
                        }
                        retval = false;
                    }
                    // every mandatory group needs a checked option
                    if (!retval) {
                        break;
                    }
                }
            }
        }

        // Without any mandatory group retval was never set, so it is turned to true here.
        if (mandatoryOptions == false && retval == false) {
            retval = true;
        }

        return retval;
    }

    /**
     * remove last article from orderlist with _article-id
     * 
     * @param _article
     * @param _vRemove
     */
    private void removeArticleFromOrderlist(final Article _article, final View _vRemove) {
        Logger.enter();

        // Walks a snapshot of the basket entries backwards from the end, in the map's iteration
        // order; the first list whose last article has the same article id loses that article, and
        // an emptied list is removed with its key.
        if (_article != null) {
            // find last match
            ListIterator<Map.Entry<String, ArrayList<Article>>> iterator = new ArrayList<Map.Entry<String, ArrayList<Article>>>(
                    OrderArticleResManager.getInstance().getOrderList().entrySet())
                    .listIterator(OrderArticleResManager.getInstance().getOrderList().size());
            while (iterator.hasPrevious()) {
                Map.Entry<String, ArrayList<Article>> entry = iterator.previous();
                ArrayList<Article> alArticles = entry.getValue();
                if (!alArticles.isEmpty()) {
                    Article listArticle = alArticles.get(alArticles.size() - 1);
                    if (listArticle != null && listArticle.getArticleId() == _article.getArticleId()) {
                        alArticles.remove(alArticles.size() - 1);
                        if (alArticles.isEmpty()) {
                            OrderArticleResManager.getInstance().getOrderList().remove(entry.getKey());
                        }

                        EventBus.getInstance().post(new OnUpdateArticleInBasketEvent());

                        if (OrderArticleResManager.getInstance().getLastOrderKey() != -1) {
                            OrderArticleResManager.getInstance().setLastOrderKey(-1);
                        }
                        // The minus button's row is two levels above it; it is updated 50 ms later
                        // with the new count, or hidden when none are left.
                        if (_vRemove != null) {
                            final RelativeLayout tvExpandCount = (RelativeLayout) ((View) ((View) _vRemove.getParent()).getParent())
                                    .findViewById(R.id.rlChildMainView);

                            final int iCountArticle = countArticleInBaskett(_article);
                            if (iCountArticle > 0) {
                                tvExpandCount.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // MinusArticle
                                        Button btnMin = (Button) tvExpandCount.findViewById(R.id.btnMin);
                                        btnMin.setOnClickListener(m_oclDropArticle);
                                        btnMin.setVisibility(View.VISIBLE);
                                        btnMin.setText(iCountArticle + "x");
                                        btnMin.setTag(_article);
                                    }
                                }, 50);
                            } else {
                                final Button btnMin = (Button) tvExpandCount.findViewById(R.id.btnMin);
                                btnMin.setVisibility(View.GONE);
                            }
                        }
                        // Only one article is removed per tap.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Animates the view open over 180 ms: the height starts at 0 and grows linearly to the
     * measured height (e.g. 300 gives 150 halfway), and the last frame switches to WRAP_CONTENT so
     * later content changes resize it.
     */
    public static void expand(final View v) {
        Logger.enter();

        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(180);
        v.startAnimation(a);
    }

    /**
     * Animates the view shut over 180 ms from its current measured height, e.g. 300 gives 225 a
     * quarter of the way in, and makes it GONE on the last frame; expand() sets the height to 0
     * again before reopening.
     */
    public static void collapse(final View v) {
        Logger.enter();

        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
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

        a.setDuration(180);
        v.startAnimation(a);
    }

    /**
     * Counts an article across all its basket variants: lists whose first entry has the same
     * article id add their sizes, so two option variants holding 2 and 1 give 3.
     */
    private int countArticleInBaskett(Article _article) {
        int iCount = 0;
        ArrayList<ArrayList<Article>> alArticles = new ArrayList<ArrayList<Article>>(OrderArticleResManager.getInstance().getOrderList().values());
        for (ArrayList<Article> alItem : alArticles) {
            if (!alItem.isEmpty()) {
                Article article = alItem.get(0);
                if (article.getArticleId() == _article.getArticleId()) {
                    iCount += alItem.size();
                }
            }
        }
        return iCount;
    }

    /**
     * Collapsing a group other than the last expanded one clears the stored width so price buttons
     * are measured again.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        // set dirty only if collapse other than last expanded position
        if (m_iLastExpandedGroupPosition != groupPosition) {
            m_iPriceButtonWidth = 0;
        }
    }

    /**
     * Drops the cached bitmaps of the collapsed group's articles, keyed by server image path,
     * before the base class handles the collapse.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        Logger.enter();

        ArrayList<Article> child = mChildren.get(getGroupId(groupPosition));
        if (child != null && child.size() > 0) {
            Article article = null;
            for (int i = 0; i < child.size(); i++) {
                article = child.get(i);
                ArticleImage image = article.getImage();
                if (image != null) {
                    ImageLoader.getInstance().removeBitmapFromCache(image.getServerImagePath());
                }
            }
        }

        super.onGroupCollapsed(groupPosition);
    }
}
