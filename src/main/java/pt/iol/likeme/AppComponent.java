/*
 * Declares one injection entry point per screen type; each fills the @Inject fields of that type
 * and its superclasses.
 */
package pt.iol.likeme;

import pt.iol.likeme.ui.BaseActivity;
import pt.iol.likeme.ui.JWPlayerActivity;
import pt.iol.likeme.ui.MainActivity;
import pt.iol.likeme.ui.base.fragments.BaseDialogFragment;
import pt.iol.likeme.ui.base.fragments.BaseFragment;
import pt.iol.likeme.ui.show.fragments.ShowChooseChatFragment;
import pt.iol.likeme.ui.show.fragments.BaseShowFragment;
import pt.iol.likeme.ui.store.fragments.BillingPaymentWebViewFragment;
import pt.iol.likeme.ui.store.fragments.PaymentMethodFragment;
import pt.iol.likeme.ui.task.fragments.TasksPollDetailFragment;

/**
 * Fills the injected fields of the screens; DaggerAppComponent implements it.
 */
public interface AppComponent {
    void inject(BaseActivity baseActivity);

    void inject(MainActivity mainActivity);

    void inject(JWPlayerActivity jwPlayerActivity);

    void inject(BaseFragment baseFragment);

    void inject(BaseDialogFragment baseDialogFragment);

    void inject(BaseShowFragment showFragment);

    void inject(ShowChooseChatFragment showChooseChatFragment);

    void inject(BillingPaymentWebViewFragment billingPaymentWebViewFragment);

    void inject(PaymentMethodFragment paymentMethodFragment);

    void inject(TasksPollDetailFragment tasksPollDetailFragment);
}
