/*
 * Dagger adapter that builds a RepairDetailActivity and fills its injected fields. attach() asks
 * the linker for the UUMS binding and the BaseInjectActivity members binding, and
 * getDependencies() reports both as members-injection dependencies. get() creates the activity
 * with its no-argument constructor and then runs injectMembers(), so attach() must have linked
 * both bindings before either method is called.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RepairDetailActivity$$InjectAdapter extends Binding<RepairDetailActivity>
    implements Provider<RepairDetailActivity>, MembersInjector<RepairDetailActivity> {
  private Binding<UUMS> mUUMS;
  private Binding<BaseInjectActivity> supertype;

  public RepairDetailActivity$$InjectAdapter() {
    // Registers under two keys: the plain class name for provision and the "members/" key for
    // injecting into an instance that already exists.
    super("com.ralmenix.communitystaff.ui.taskcenter.RepairDetailActivity", "members/com.ralmenix.communitystaff.ui.taskcenter.RepairDetailActivity", false, RepairDetailActivity.class);
  }

  @Override public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", RepairDetailActivity.class, getClass().getClassLoader());
    // The members binding of BaseInjectActivity lets the superclass's injected fields be filled on
    // this same object.
    supertype = (Binding<BaseInjectActivity>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectActivity", RepairDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override public RepairDetailActivity get() {
    RepairDetailActivity result = new RepairDetailActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(RepairDetailActivity object) {
    object.mUUMS = mUUMS.get();
    // The superclass is injected after this class's own field, using the binding requested in
    // attach().
    supertype.injectMembers(object);
  }

}
