/*
 * Registers MerchantModule's provider methods with the Dagger 1 graph. The INJECTS keys name the
 * classes the graph may inject members into, and they match MerchantModule's injects list one for
 * one. getBindings contributes one binding per provided type, keyed by its fully qualified class
 * name. Each nested adapter holds the module instance and forwards get to the matching provide
 * method. Each binding is flagged as a singleton, so the graph can share one instance of each
 * type.
 */
package com.ralmenix.communitystaff;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.ralmenix.communitystaff.uums.UUMS;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class MerchantModule$$ModuleAdapter extends ModuleAdapter<MerchantModule> {
  /**
   * Each entry is "members/" followed by a class name, which is the key form used for member
   * injection. A class missing from this list cannot be passed to MerchantApp.inject.
   */
  private static final String[] INJECTS = { "members/com.ralmenix.communitystaff.ui.login.LoginActivity_", "members/com.ralmenix.communitystaff.MerchantApp", "members/com.ralmenix.communitystaff.ui.homepage.TaskCenterFragment_", "members/com.ralmenix.communitystaff.ui.homepage.PersonalCenterMainFragment_", "members/com.ralmenix.communitystaff.ui.taskcenter.RepairDetailActivity_", "members/com.ralmenix.communitystaff.ui.taskcenter.SearchPropertyInfoActivity_", "members/com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity_", "members/com.ralmenix.communitystaff.ui.personalcenter.OrderStatisticsActivity_", "members/com.ralmenix.communitystaff.ui.personalcenter.ModifyMemberActivity_", "members/com.ralmenix.communitystaff.ui.login.FindPasswordActivity_", "members/com.ralmenix.communitystaff.ui.login.RegisterWizard1Fragment_", "members/com.ralmenix.communitystaff.ui.login.RegisterWizard2Fragment_", "members/com.ralmenix.communitystaff.ui.login.RegisterWizard3Fragment_", "members/com.ralmenix.communitystaff.ui.personalcenter.ChangePasswordActivity_", "members/com.ralmenix.communitystaff.ui.personalcenter.ChangePhoneActivity_", "members/com.ralmenix.communitystaff.ui.personalcenter.SuggestFeedbackActivity_" };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public MerchantModule$$ModuleAdapter() {
    // The arguments are, in order: the module class, the injectable keys, no static injections,
    // not overriding, no includes, complete, and library.
    super(MerchantModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, MerchantModule module) {
    // These keys must equal the class names requested elsewhere, such as the UUMS key that
    // MerchantApp's adapter looks up.
    map.contributeProvidesBinding("com.ralmenix.communitystaff.uums.UUMS", new ProvideUUMSProvidesAdapter(module));
    map.contributeProvidesBinding("android.net.wifi.WifiManager", new ProvideWifiManagerProvidesAdapter(module));
    map.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
  }

  public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager>
      implements Provider<ConnectivityManager> {
    private final MerchantModule module;

    public ProvideConnectivityManagerProvidesAdapter(MerchantModule module) {
      // The arguments are, in order: the provided key, singleton, the owning module, and the
      // provide method's name.
      super("android.net.ConnectivityManager", true, "com.ralmenix.communitystaff.MerchantModule", "provideConnectivityManager");
      this.module = module;
      // Marks this as a library binding, so the graph does not flag it when nothing requests it.
      setLibrary(true);
    }

    @Override
    public ConnectivityManager get() {
      // Calls the module on every invocation; any reuse of the result comes from the singleton
      // flag set in the constructor.
      return module.provideConnectivityManager();
    }
  }

  public static final class ProvideWifiManagerProvidesAdapter extends ProvidesBinding<WifiManager>
      implements Provider<WifiManager> {
    private final MerchantModule module;

    public ProvideWifiManagerProvidesAdapter(MerchantModule module) {
      // Same pattern as the connectivity adapter, keyed by the Wi-Fi manager's class name.
      super("android.net.wifi.WifiManager", true, "com.ralmenix.communitystaff.MerchantModule", "provideWifiManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public WifiManager get() {
      return module.provideWifiManager();
    }
  }

  public static final class ProvideUUMSProvidesAdapter extends ProvidesBinding<UUMS>
      implements Provider<UUMS> {
    private final MerchantModule module;

    public ProvideUUMSProvidesAdapter(MerchantModule module) {
      // The key here is the one that MerchantApp's inject adapter requests for its mUUMS field.
      super("com.ralmenix.communitystaff.uums.UUMS", true, "com.ralmenix.communitystaff.MerchantModule", "provideUUMS");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public UUMS get() {
      return module.provideUUMS();
    }
  }
}
