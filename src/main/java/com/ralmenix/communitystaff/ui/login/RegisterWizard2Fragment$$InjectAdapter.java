package com.ralmenix.communitystaff.ui.login;

import com.ralmenix.communitystaff.ui.BaseInjectFragment;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding about members of the {@code com.ralmenix.communitystaff.ui.login.RegisterWizard2Fragment} non final class.
 * <p/>
 * This binding subclasses a {@code Binding<T>} and implements both {@code MembersInjector<T>} for
 * injecting instances as well as a {@code Provider<T>} for instantiating new instances of that
 * class.
 */
public final class RegisterWizard2Fragment$$InjectAdapter extends Binding<RegisterWizard2Fragment>
        implements Provider<RegisterWizard2Fragment>, MembersInjector<RegisterWizard2Fragment> {
    /**
     * Source of the UUMS instance assigned to the fragment's mUUMS field.
     */
    private Binding<UUMS> mUUMS;
    /**
     * Injects the members declared by BaseInjectFragment on the same instance.
     */
    private Binding<BaseInjectFragment> supertype;

    /**
     * Creates a new binding about members of the {@code com.ralmenix.communitystaff.ui.login.RegisterWizard2Fragment} non final class.
     */
    public RegisterWizard2Fragment$$InjectAdapter() {
        // Provider key, members key, then false for not a singleton, so every get() builds a new
        // fragment.
        super("com.ralmenix.communitystaff.ui.login.RegisterWizard2Fragment", "members/com.ralmenix.communitystaff.ui.login.RegisterWizard2Fragment", false,
                RegisterWizard2Fragment.class);
    }

    /**
     * Links the dependent bindings as required.
     *
     * @param linker the linker used to lookup bindings.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", RegisterWizard2Fragment.class, getClass().getClassLoader());
        // The "members/" key asks only for field injection. The trailing flags let the supertype
        // have no injected fields of its own.
        supertype = (Binding<BaseInjectFragment>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectFragment", RegisterWizard2Fragment.class, getClass()
                .getClassLoader(), false, true);
    }

    /**
     * Adds the dependencies of the linked bindings to the given set.
     *
     * @param getBindings          the set if working with {@link javax.inject.Provider}
     * @param injectMembersBindings the set if working with {@link MembersInjector}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both dependencies are member injections. getBindings stays empty because the fragment is
        // built with its no-argument constructor.
        injectMembersBindings.add(mUUMS);
        injectMembersBindings.add(supertype);
    }

    /**
     * Obtains the instance of the {@code RegisterWizard2Fragment} non final class.
     *
     * @return Returns a newly created instance of the {@code com.ralmenix.communitystaff.ui.login.RegisterWizard2Fragment} non final class.
     */
    @Override
    public RegisterWizard2Fragment get() {
        // Builds the fragment first, then fills its fields, because the fragment takes no
        // constructor arguments.
        RegisterWizard2Fragment result = new RegisterWizard2Fragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * per the default behavior.
     *
     * @param object the instance for which members should be injected.
     */
    @Override
    public void injectMembers(RegisterWizard2Fragment object) {
        // This class's own field is set first, then the supertype injects its members into the
        // same object.
        object.mUUMS = mUUMS.get();
        supertype.injectMembers(object);
    }

}
