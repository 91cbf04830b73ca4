/*
 * Builds the application's dependency graph by hand. A root component holds app-wide providers,
 * and nested components each wire one activity, service or receiver together with that screen's
 * fragments. The root's inject(App) gives the app three dispatching injectors, for broadcast
 * receivers, activities and services, each built from a map of class to builder provider. Each
 * builder must be seeded with its target through seedInstance before build(), or build() throws
 * IllegalStateException; the built object's inject then sets the target's fields. Nested
 * components read the root's provider fields and application reference, so the root is fully
 * initialized in its constructor before any of them can exist.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.support.v4.app.Fragment;

import com.mimetec.stalkertv.AuthActivity;
import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.MoviesActivity;
import com.mimetec.stalkertv.RadioActivity;
import com.mimetec.stalkertv.TvActivity;
import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.receivers.BootReceiver;
import com.mimetec.stalkertv.services.RadioService;

import java.util.Collections;
import java.util.Map;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Root component behind AppComponent. Its constructor is private, so instances come only from
 * builder(), whose build() has already checked that an Application was supplied. Every nested
 * class here is an inner class that reads this instance's fields directly rather than receiving
 * them as arguments.
 */
public final class AppComponentImpl implements AppComponent {
    /**
     * Plain reference to the Application, copied from the builder. The Main screen presenters
     * (confirm, onboarding and both login presenters) receive it directly instead of going through
     * applicationProvider.
     */
    private Application application;

    /**
     * Wraps the same Application object as a Provider, for factories that take providers rather
     * than instances. It is also passed, through raw casts, to the activation presenter and radio
     * player factories.
     */
    private Provider<Application> applicationProvider;

    /**
     * Built from applicationProvider during initialize. Within this class only the Auth
     * component's activation presenter factory reads it.
     */
    private Provider<ApiClient> apiClientProvider;

    /**
     * Created with no inputs from ResultModule_ManagerFactory. The activation presenter and both
     * LoginPresenter builders in the Main component read it, so all of them go through this one
     * provider object.
     */
    private Provider<ActivityResultManager> helperProvider;

    /**
     * This field and the six builder-provider fields after it return a new builder object from
     * every get(). No seeded instance or module carries over from one injection to the next.
     */
    private Provider<BootReceiverModule.Builder.ReceiverBuilder> bootReceiverProvider;

    private Provider<MainActivityModule.Subcomponent.Builder> mainActivityProvider;

    private Provider<TvActivityModule.Subcomponent.Builder> tvActivityProvider;

    private Provider<RadioActivityModule.Subcomponent.Builder> radioActivityProvider;

    private Provider<MoviesActivityModule.Subcomponent.Builder> moviesActivityProvider;

    private Provider<AuthActivityModule.Subcomponent.Builder> authActivityProvider;

    private Provider<RadioServiceModule.Builder.ServiceBuilder> radioServiceProvider;

    /**
     * Runs initialize once. A component never exists with its provider fields still null.
     */
    private AppComponentImpl(AppComponentImplBuilder builder) {
        this.initialize(builder);
    }

    /**
     * Entry point for callers. A typical use is builder().setApplication(app).build().inject(app).
     * Skipping setApplication makes build() throw IllegalStateException.
     */
    public static AppComponent.Builder builder() {
        return new AppComponentImplBuilder();
    }

    /**
     * One-entry immutable map from Collections.singletonMap. BootReceiver is the only receiver
     * type the receiver injector is given a builder for.
     */
    private Map<Class<? extends BroadcastReceiver>, Provider<? extends Injector.ChainedInjector<? extends BroadcastReceiver>>> bootReceiverMap() {
        return Collections.singletonMap(BootReceiver.class, bootReceiverProvider);
    }

    /**
     * Builds a new DispatchingInjector and a new map on each call. injectApp calls it once per
     * inject(App).
     */
    private DispatchingInjector<BroadcastReceiver> bootReceiverInjector() {
        return DispatchingInjectorFactory.fromMap(bootReceiverMap());
    }

    /**
     * Five activity types are mapped to their builder providers, and the capacity hint of 5
     * matches the five put calls. Supporting another activity means adding both a provider field
     * set in initialize and an entry here.
     */
    private Map<Class<? extends Activity>, Provider<? extends Injector.ChainedInjector<? extends Activity>>> activityMap() {
        return MapBuilder.<Class<? extends Activity>, Provider<? extends Injector.ChainedInjector<? extends Activity>>>
                newMapBuilder(5)
                .put(MainActivity.class, mainActivityProvider)
                .put(TvActivity.class, tvActivityProvider)
                .put(RadioActivity.class, radioActivityProvider)
                .put(MoviesActivity.class, moviesActivityProvider)
                .put(AuthActivity.class, authActivityProvider)
                .build();
    }

    /**
     * Same pattern as the receiver injector, over the five-entry activity map. A new injector is
     * returned per call.
     */
    private DispatchingInjector<Activity> activityInjector() {
        return DispatchingInjectorFactory.fromMap(activityMap());
    }

    /**
     * RadioService is the only service type this map covers, again as an immutable singleton map.
     */
    private Map<Class<? extends Service>, Provider<? extends Injector.ChainedInjector<? extends Service>>> serviceMap() {
        return Collections.singletonMap(RadioService.class, radioServiceProvider);
    }

    /**
     * Builds the service dispatcher handed to the app for RadioService.
     */
    private DispatchingInjector<Service> serviceInjector() {
        return DispatchingInjectorFactory.fromMap(serviceMap());
    }

    /**
     * Fills every provider field. The seven builder providers come first and depend on nothing.
     * applicationProvider must be assigned before apiClientProvider, because the API client
     * factory receives it as an argument. Reversing those two assignments would pass null into
     * ApiClientModule_ProvideFactory.create.
     */
    private void initialize(final AppComponentImplBuilder builder) {
        // Anonymous provider. Because it is created inside an instance method, the builder it
        // returns is an inner-class instance tied to this component.
        this.bootReceiverProvider = new Provider<BootReceiverModule.Builder.ReceiverBuilder>() {
            @Override
            public BootReceiverModule.Builder.ReceiverBuilder get() {
                return new BootReceiverBuilder();
            }
        };
        this.mainActivityProvider = new Provider<MainActivityModule.Subcomponent.Builder>() {
            @Override
            public MainActivityModule.Subcomponent.Builder get() {
                return new MainActivityBuilder();
            }
        };
        this.tvActivityProvider = new Provider<TvActivityModule.Subcomponent.Builder>() {
            @Override
            public TvActivityModule.Subcomponent.Builder get() {
                return new TvActivityBuilder();
            }
        };
        this.radioActivityProvider = new Provider<RadioActivityModule.Subcomponent.Builder>() {
            @Override
            public RadioActivityModule.Subcomponent.Builder get() {
                return new RadioActivityBuilder();
            }
        };
        this.moviesActivityProvider = new Provider<MoviesActivityModule.Subcomponent.Builder>() {
            @Override
            public MoviesActivityModule.Subcomponent.Builder get() {
                return new MoviesActivityBuilder();
            }
        };
        this.authActivityProvider = new Provider<AuthActivityModule.Subcomponent.Builder>() {
            @Override
            public AuthActivityModule.Subcomponent.Builder get() {
                return new AuthActivityBuilder();
            }
        };
        this.radioServiceProvider = new Provider<RadioServiceModule.Builder.ServiceBuilder>() {
            @Override
            public RadioServiceModule.Builder.ServiceBuilder get() {
                return new RadioServiceBuilder();
            }
        };
        // Read from the builder, whose build() has already rejected a missing Application.
        this.application = builder.application;
        // This provider depends on nothing, so its position among these assignments is free.
        this.helperProvider =
                DoubleCheck.provider(ResultModule_ManagerFactory.create());
        // Wraps the builder's Application. It must come before the API client provider assignment
        // below, which takes it as input.
        this.applicationProvider = InstanceFactory.create(builder.application);
        // The API client factory is given the application provider, and the result is wrapped in
        // DoubleCheck.provider before it is stored.
        this.apiClientProvider =
                DoubleCheck.provider(ApiClientModule_ProvideFactory.create(applicationProvider));

    }

    /**
     * Entry point for the App object. It delegates to injectApp and discards the returned
     * reference.
     */
    @Override
    public void inject(App app) {
        injectApp(app);
    }

    /**
     * Installs all three dispatching injectors on the app through AppInjector's static setters.
     * Each call builds fresh maps and injectors. The app is returned so the call can be chained,
     * though inject ignores the result.
     */
    private App injectApp(App app) {
        // Receiver injector, keyed by BootReceiver only.
        AppInjector.setReceiverInjector(app, bootReceiverInjector());
        // Activity injector, keyed by the five activity classes.
        AppInjector.setActivityInjector(app, activityInjector());
        // Service injector, keyed by RadioService only.
        AppInjector.setServiceInjector(app, serviceInjector());
        return app;
    }

    /**
     * Builder for the BootReceiver component. It holds the seeded receiver only so that build()
     * can verify one was supplied.
     */
    private final class BootReceiverBuilder extends BootReceiverModule.Builder.ReceiverBuilder {
        private BootReceiver receiver;

        @Override
        public BootReceiverModule.Builder build() {
            // Guards against build() being called before seedInstance. The message names the
            // receiver class, so a wiring mistake is easy to locate.
            if (receiver == null) {
                throw new IllegalStateException(BootReceiver.class.getCanonicalName() + " must be set");
            }
            // The new component gets this builder, and the component's constructor reads nothing
            // from it.
            return new BootReceiverComponent(this);
        }

        /**
         * Preconditions.checkNotNull throws NullPointerException on a null argument. The field
         * therefore stays null only when seeding never happened, which is the case build()
         * rejects.
         */
        @Override
        public void seedInstance(BootReceiver instance) {
            this.receiver = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Builder for the Main screen component. Alongside the activity it carries a ScreenModule,
     * which the component later passes to the event reporter factory.
     */
    private final class MainActivityBuilder extends MainActivityModule.Subcomponent.Builder {
        /**
         * Nothing in this class assigns this field before build(), so build() always supplies a
         * new ScreenModule.
         */
        private ScreenModule screenModule;

        private MainActivity activity;

        @Override
        public MainActivityModule.Subcomponent build() {
            // The module default is created before the activity check. A build() that throws for a
            // missing activity may still have filled in this field.
            if (screenModule == null) {
                this.screenModule = new ScreenModule();
            }
            // The component cannot be made without its activity, because initialize wraps
            // builder.activity in an InstanceFactory.
            if (activity == null) {
                throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
            }
            // Passes the builder itself. The component's initialize reads both its screenModule
            // and its activity.
            return new MainActivityComponent(this);
        }

        @Override
        public void seedInstance(MainActivity instance) {
            this.activity = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * TV builder. It has no module fields, only the activity that build() requires.
     */
    private final class TvActivityBuilder extends TvActivityModule.Subcomponent.Builder {
        private TvActivity activity;

        @Override
        public TvActivityModule.Subcomponent build() {
            // Rejects build() before seeding. The TV component itself takes nothing from the
            // builder beyond this check.
            if (activity == null) {
                throw new IllegalStateException(TvActivity.class.getCanonicalName() + " must be set");
            }
            return new TvActivityComponent(this);
        }

        @Override
        public void seedInstance(TvActivity instance) {
            this.activity = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Radio screen builder, the same shape as the TV builder: one required activity and no
     * modules.
     */
    private final class RadioActivityBuilder extends RadioActivityModule.Subcomponent.Builder {
        private RadioActivity activity;

        @Override
        public RadioActivityModule.Subcomponent build() {
            // Same unseeded-build guard, naming RadioActivity in the message.
            if (activity == null) {
                throw new IllegalStateException(RadioActivity.class.getCanonicalName() + " must be set");
            }
            return new RadioActivityComponent(this);
        }

        @Override
        public void seedInstance(RadioActivity instance) {
            this.activity = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Movies screen builder, with one required activity and no modules.
     */
    private final class MoviesActivityBuilder extends MoviesActivityModule.Subcomponent.Builder {
        private MoviesActivity activity;

        @Override
        public MoviesActivityModule.Subcomponent build() {
            // Same unseeded-build guard, naming MoviesActivity in the message.
            if (activity == null) {
                throw new IllegalStateException(MoviesActivity.class.getCanonicalName() + " must be set");
            }
            return new MoviesActivityComponent(this);
        }

        @Override
        public void seedInstance(MoviesActivity instance) {
            this.activity = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Auth screen builder. Like the Main builder, it carries a ScreenModule that build() fills in
     * when absent.
     */
    private final class AuthActivityBuilder extends AuthActivityModule.Subcomponent.Builder {
        private ScreenModule screenModule;

        private AuthActivity activity;

        @Override
        public AuthActivityModule.Subcomponent build() {
            // A default ScreenModule is created here because nothing in this class sets the field
            // earlier. The Auth component's event reporter factory needs it.
            if (screenModule == null) {
                this.screenModule = new ScreenModule();
            }
            // The activity is mandatory. The Auth component turns it into both the activity
            // provider and the view provider.
            if (activity == null) {
                throw new IllegalStateException(AuthActivity.class.getCanonicalName() + " must be set");
            }
            // The component's initialize reads the activity and the screenModule from this
            // builder.
            return new AuthActivityComponent(this);
        }

        @Override
        public void seedInstance(AuthActivity instance) {
            this.activity = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Radio service builder. It carries a PlayerModule, which build() defaults and the service
     * component hands to the player factory.
     */
    private final class RadioServiceBuilder extends RadioServiceModule.Builder.ServiceBuilder {
        private PlayerModule playerModule;

        private RadioService service;

        @Override
        public RadioServiceModule.Builder build() {
            // The default PlayerModule is created before the service check, matching the order
            // used in the activity builders.
            if (playerModule == null) {
                this.playerModule = new PlayerModule();
            }
            // Without a seeded service, no component is created and IllegalStateException names
            // RadioService.
            if (service == null) {
                throw new IllegalStateException(RadioService.class.getCanonicalName() + " must be set");
            }
            // RadioServiceInjector's initialize reads playerModule from this builder, so the
            // default above must already be in place.
            return new RadioServiceInjector(this);
        }

        @Override
        public void seedInstance(RadioService instance) {
            this.service = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Component for the Auth screen. It builds one activation presenter provider from root and
     * screen-level providers, injects the presenter into the activity, and gives the same
     * provider's value to each of its three fragment types.
     */
    private final class AuthActivityComponent implements AuthActivityModule.Subcomponent {
        /**
         * Wraps the seeded AuthActivity. It also backs activationViewProvider, so the activity
         * itself is the presenter's view.
         */
        private Provider<AuthActivity> activityProvider;

        /**
         * Built from the builder's ScreenModule and passed into the activation presenter factory.
         */
        private Provider<EventReporter> eventReporterProvider;

        /**
         * Wrapper around the activity provider, reached through a raw cast. Nothing in this class
         * builds a separate view object.
         */
        private Provider<ActivationView> activationViewProvider;

        /**
         * The one presenter source read by injectActivity and by all three fragment injectors of
         * this component.
         */
        private Provider<ActivationPresenter> activationPresenterProvider;

        /**
         * This and the two fields below return a new fragment builder on each get(), following the
         * same pattern as the root's builder providers.
         */
        private Provider<MaskedInputFragmentModule.Subcomponent.Builder> maskedInputBuilderProvider;

        private Provider<CredentialsFragmentModule.Subcomponent.Builder> credentialsBuilderProvider;

        private Provider<SingleFieldFragmentModule.Subcomponent.Builder> singleFieldBuilderProvider;

        /**
         * Runs initialize so that every provider exists before inject can be called.
         */
        private AuthActivityComponent(AuthActivityBuilder builder) {
            this.initialize(builder);
        }

        /**
         * Three fragment types map to their builder providers. The capacity hint of 3 equals the
         * number of put calls.
         */
        private Map<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>> injectorMap() {
            return MapBuilder.<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>>
                    newMapBuilder(3)
                    .put(MaskedInputFragment.class, maskedInputBuilderProvider)
                    .put(CredentialsFragment.class, credentialsBuilderProvider)
                    .put(SingleFieldFragment.class, singleFieldBuilderProvider)
                    .build();
        }

        /**
         * Builds a new fragment dispatcher from a fresh map. It is called once per activity
         * injection.
         */
        private DispatchingInjector<Fragment> fragmentInjector() {
            return DispatchingInjectorFactory.fromMap(injectorMap());
        }

        /**
         * The three fragment builder providers come first. Then the order matters:
         * activityProvider must exist before the view wrapper that uses it, and the view and
         * reporter providers must exist before the presenter factory that takes them.
         */
        private void initialize(AuthActivityBuilder builder) {
            this.maskedInputBuilderProvider = new Provider<MaskedInputFragmentModule.Subcomponent.Builder>() {
                @Override
                public MaskedInputFragmentModule.Subcomponent.Builder get() {
                    return new AuthMaskedInputBuilder();
                }
            };
            this.credentialsBuilderProvider = new Provider<CredentialsFragmentModule.Subcomponent.Builder>() {
                @Override
                public CredentialsFragmentModule.Subcomponent.Builder get() {
                    return new AuthCredentialsBuilder();
                }
            };
            this.singleFieldBuilderProvider = new Provider<SingleFieldFragmentModule.Subcomponent.Builder>() {
                @Override
                public SingleFieldFragmentModule.Subcomponent.Builder get() {
                    return new AuthSingleFieldBuilder();
                }
            };
            // Wraps the builder's seeded activity, which build() has guaranteed is non-null.
            this.activityProvider = InstanceFactory.create(builder.activity);
            // The raw cast lets a Provider of AuthActivity stand where a Provider of
            // ActivationView is expected. The activity therefore serves as the view.
            this.activationViewProvider =
                    DoubleCheck.provider((Provider) activityProvider);
            // Passes the ScreenModule that the builder's build() created.
            this.eventReporterProvider =
                    DoubleCheck.provider(EventReporterFactory.create(builder.screenModule));
            // The factory gets five providers in this order: application (raw cast), view, API
            // client, helper and reporter. Three of them come from the root component and two from
            // this component.
            this.activationPresenterProvider =
                    DoubleCheck.provider(
                            ActivationPresenterFactory.create(
                                    (Provider) applicationProvider,
                                    activationViewProvider,
                                    apiClientProvider,
                                    helperProvider,
                                    eventReporterProvider));
        }

        /**
         * Public injection point for the Auth activity. It delegates to injectActivity.
         */
        @Override
        public void inject(AuthActivity activity) {
            injectActivity(activity);
        }

        /**
         * Sets the fragment source first and then the presenter. Both come from this component,
         * and each call creates a new dispatcher.
         */
        private AuthActivity injectActivity(AuthActivity activity) {
            // After this call the activity can resolve builders for its three registered fragment
            // types.
            FragmentSourceBinder.setFragmentSource(activity, fragmentInjector());
            // Calls get() on the presenter provider, the same field the fragment injectors read.
            AuthActivityBinder.injectPresenter(activity, activationPresenterProvider.get());
            return activity;
        }

        /**
         * Builder for the single-field fragment. The seeded fragment is required only by build()'s
         * check.
         */
        private final class AuthSingleFieldBuilder extends SingleFieldFragmentModule.Subcomponent.Builder {
            private SingleFieldFragment fragment;

            @Override
            public SingleFieldFragmentModule.Subcomponent build() {
                // Guard against building without a seeded SingleFieldFragment.
                if (fragment == null) {
                    throw new IllegalStateException(SingleFieldFragment.class.getCanonicalName() + " must be set");
                }
                return new AuthSingleFieldInjector(this);
            }

            /**
             * A null fragment throws NullPointerException here, before build() can run.
             */
            @Override
            public void seedInstance(SingleFieldFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the credentials fragment, with the same seed-then-build contract.
         */
        private final class AuthCredentialsBuilder extends CredentialsFragmentModule.Subcomponent.Builder {
            private CredentialsFragment fragment;

            @Override
            public CredentialsFragmentModule.Subcomponent build() {
                // Guard against building without a seeded CredentialsFragment.
                if (fragment == null) {
                    throw new IllegalStateException(CredentialsFragment.class.getCanonicalName() + " must be set");
                }
                return new AuthCredentialsInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(CredentialsFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the masked input fragment, with the same seed-then-build contract.
         */
        private final class AuthMaskedInputBuilder extends MaskedInputFragmentModule.Subcomponent.Builder {
            private MaskedInputFragment fragment;

            @Override
            public MaskedInputFragmentModule.Subcomponent build() {
                // Guard against building without a seeded MaskedInputFragment.
                if (fragment == null) {
                    throw new IllegalStateException(MaskedInputFragment.class.getCanonicalName() + " must be set");
                }
                return new AuthMaskedInputInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(MaskedInputFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Injects the single-field fragment. It reads only the enclosing Auth component's
         * presenter provider.
         */
        private final class AuthSingleFieldInjector implements SingleFieldFragmentModule.Subcomponent {
            private AuthSingleFieldInjector(AuthSingleFieldBuilder builder) {

            }

            @Override
            public void inject(SingleFieldFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * The fragment receives the value of the same provider field the activity received.
             */
            private SingleFieldFragment injectFragment(SingleFieldFragment fragment) {
                SingleFieldFragmentInjector.injectPresenter(fragment, activationPresenterProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the credentials fragment with the enclosing component's presenter.
         */
        private final class AuthCredentialsInjector implements CredentialsFragmentModule.Subcomponent {
            private AuthCredentialsInjector(AuthCredentialsBuilder builder) {

            }

            @Override
            public void inject(CredentialsFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Same presenter source as the activity and the other two fragments.
             */
            private CredentialsFragment injectFragment(CredentialsFragment fragment) {
                CredentialsFragmentInjector.injectPresenter(fragment, activationPresenterProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the masked input fragment with the enclosing component's presenter.
         */
        private final class AuthMaskedInputInjector implements MaskedInputFragmentModule.Subcomponent {
            private AuthMaskedInputInjector(AuthMaskedInputBuilder builder) {

            }

            @Override
            public void inject(MaskedInputFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Same presenter source as the activity and the other two fragments.
             */
            private MaskedInputFragment injectFragment(MaskedInputFragment fragment) {
                MaskedInputFragmentInjector.injectPresenter(fragment, activationPresenterProvider.get());
                return fragment;
            }
        }
    }

    /**
     * Component for the Main screen. The activity receives only a fragment dispatcher. Its seven
     * fragment types receive a router, an event reporter, or presenters built per injection from
     * the router, the helper, the reporter and the Application.
     */
    private final class MainActivityComponent implements MainActivityModule.Subcomponent {
        /**
         * Wraps the seeded MainActivity and is the only input to the router factory.
         */
        private Provider<MainActivity> activityProvider;

        /**
         * Built from the builder's ScreenModule. The launcher menu fragment reads it, and both
         * LoginPresenter builders pass it to their factory.
         */
        private Provider<EventReporter> eventReporterProvider;

        /**
         * Router factory created from the activity provider. It is kept in its own field and then
         * wrapped below.
         */
        private MainRouterProvider mainRouterFactory;

        /**
         * Shared router source for the confirm, info, intro and onboarding fragment injectors.
         */
        private Provider<MainRouter> mainRouterProvider;

        /**
         * This and the six fields below each return a new fragment builder per get().
         */
        private Provider<AccountFormFragmentModule.Subcomponent.Builder> accountFormBuilderProvider;

        private Provider<AddUserFragmentModule.Subcomponent.Builder> addUserBuilderProvider;

        private Provider<OnboardingFragmentModule.Subcomponent.Builder> onboardingBuilderProvider;

        private Provider<IntroFragmentModule.Subcomponent.Builder> introBuilderProvider;

        private Provider<InfoFragmentModule.Subcomponent.Builder> infoBuilderProvider;

        private Provider<LauncherMenuFragmentModule.Subcomponent.Builder> launcherMenuBuilderProvider;

        private Provider<ConfirmFragmentModule.Subcomponent.Builder> confirmBuilderProvider;

        /**
         * Runs initialize so that all providers are set before inject is reachable.
         */
        private MainActivityComponent(MainActivityBuilder builder) {
            this.initialize(builder);
        }

        /**
         * Seven fragment types, with a capacity hint of 7. The values are this component's builder
         * providers.
         */
        private Map<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>> injectorMap() {
            return MapBuilder.<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>>
                    newMapBuilder(7)
                    .put(AccountFormFragment.class, accountFormBuilderProvider)
                    .put(AddUserFragment.class, addUserBuilderProvider)
                    .put(OnboardingFragment.class, onboardingBuilderProvider)
                    .put(IntroFragment.class, introBuilderProvider)
                    .put(InfoFragment.class, infoBuilderProvider)
                    .put(LauncherMenuFragment.class, launcherMenuBuilderProvider)
                    .put(ConfirmFragment.class, confirmBuilderProvider)
                    .build();
        }

        /**
         * A fresh dispatcher per call. injectActivity calls it once per injection.
         */
        private DispatchingInjector<Fragment> fragmentInjector() {
            return DispatchingInjectorFactory.fromMap(injectorMap());
        }

        /**
         * Builder providers come first. The reporter relies on the ScreenModule that the builder's
         * build() filled in. The activity provider must be assigned before
         * MainRouterProvider.create receives it.
         */
        private void initialize(MainActivityBuilder builder) {
            this.accountFormBuilderProvider = new Provider<AccountFormFragmentModule.Subcomponent.Builder>() {
                @Override
                public AccountFormFragmentModule.Subcomponent.Builder get() {
                    return new MainAccountFormBuilder();
                }
            };
            this.addUserBuilderProvider = new Provider<AddUserFragmentModule.Subcomponent.Builder>() {
                @Override
                public AddUserFragmentModule.Subcomponent.Builder get() {
                    return new MainAddUserBuilder();
                }
            };
            this.onboardingBuilderProvider = new Provider<OnboardingFragmentModule.Subcomponent.Builder>() {
                @Override
                public OnboardingFragmentModule.Subcomponent.Builder get() {
                    return new MainOnboardingBuilder();
                }
            };
            this.introBuilderProvider = new Provider<IntroFragmentModule.Subcomponent.Builder>() {
                @Override
                public IntroFragmentModule.Subcomponent.Builder get() {
                    return new MainIntroBuilder();
                }
            };
            this.infoBuilderProvider = new Provider<InfoFragmentModule.Subcomponent.Builder>() {
                @Override
                public InfoFragmentModule.Subcomponent.Builder get() {
                    return new MainInfoBuilder();
                }
            };
            this.launcherMenuBuilderProvider = new Provider<LauncherMenuFragmentModule.Subcomponent.Builder>() {
                @Override
                public LauncherMenuFragmentModule.Subcomponent.Builder get() {
                    return new MainLauncherMenuBuilder();
                }
            };
            this.confirmBuilderProvider = new Provider<ConfirmFragmentModule.Subcomponent.Builder>() {
                @Override
                public ConfirmFragmentModule.Subcomponent.Builder get() {
                    return new MainConfirmBuilder();
                }
            };
            // builder.screenModule is non-null here because MainActivityBuilder.build() creates it
            // before constructing this component.
            this.eventReporterProvider =
                    DoubleCheck.provider(EventReporterFactory.create(builder.screenModule));
            // Wraps the activity that build() has already checked is non-null.
            this.activityProvider = InstanceFactory.create(builder.activity);
            // Passes activityProvider, so this line must follow the assignment above.
            this.mainRouterFactory = MainRouterProvider.create(activityProvider);
            // The activity fragments that need a MainRouter all read this one field, while each
            // builds its own presenter around it.
            this.mainRouterProvider =
                    DoubleCheck.provider(mainRouterFactory);
        }

        /**
         * Public injection point for MainActivity. It delegates to injectActivity.
         */
        @Override
        public void inject(MainActivity activity) {
            injectActivity(activity);
        }

        /**
         * The Main activity receives only the fragment source. Everything else in this component
         * reaches fragments, not the activity.
         */
        private MainActivity injectActivity(MainActivity activity) {
            FragmentSourceBinder.setFragmentSource(activity, fragmentInjector());
            return activity;
        }

        /**
         * Builder for the confirm fragment, with the usual seed-then-build contract.
         */
        private final class MainConfirmBuilder extends ConfirmFragmentModule.Subcomponent.Builder {
            private ConfirmFragment fragment;

            @Override
            public ConfirmFragmentModule.Subcomponent build() {
                // Guard against building without a seeded ConfirmFragment.
                if (fragment == null) {
                    throw new IllegalStateException(ConfirmFragment.class.getCanonicalName() + " must be set");
                }
                return new MainConfirmInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(ConfirmFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the launcher menu fragment.
         */
        private final class MainLauncherMenuBuilder extends LauncherMenuFragmentModule.Subcomponent.Builder {
            private LauncherMenuFragment fragment;

            @Override
            public LauncherMenuFragmentModule.Subcomponent build() {
                // Guard against building without a seeded LauncherMenuFragment.
                if (fragment == null) {
                    throw new IllegalStateException(LauncherMenuFragment.class.getCanonicalName() + " must be set");
                }
                return new MainLauncherMenuInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(LauncherMenuFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the info fragment of the Main screen. This is separate from how InfoFragment
         * is wired in the TV, radio and movies components.
         */
        private final class MainInfoBuilder extends InfoFragmentModule.Subcomponent.Builder {
            private InfoFragment fragment;

            @Override
            public InfoFragmentModule.Subcomponent build() {
                // Guard against building without a seeded InfoFragment.
                if (fragment == null) {
                    throw new IllegalStateException(InfoFragment.class.getCanonicalName() + " must be set");
                }
                return new MainInfoInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(InfoFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the intro fragment.
         */
        private final class MainIntroBuilder extends IntroFragmentModule.Subcomponent.Builder {
            private IntroFragment fragment;

            @Override
            public IntroFragmentModule.Subcomponent build() {
                // Guard against building without a seeded IntroFragment.
                if (fragment == null) {
                    throw new IllegalStateException(IntroFragment.class.getCanonicalName() + " must be set");
                }
                return new MainIntroInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(IntroFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the onboarding fragment.
         */
        private final class MainOnboardingBuilder extends OnboardingFragmentModule.Subcomponent.Builder {
            private OnboardingFragment fragment;

            @Override
            public OnboardingFragmentModule.Subcomponent build() {
                // Guard against building without a seeded OnboardingFragment.
                if (fragment == null) {
                    throw new IllegalStateException(OnboardingFragment.class.getCanonicalName() + " must be set");
                }
                return new MainOnboardingInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(OnboardingFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the add-user fragment.
         */
        private final class MainAddUserBuilder extends AddUserFragmentModule.Subcomponent.Builder {
            private AddUserFragment fragment;

            @Override
            public AddUserFragmentModule.Subcomponent build() {
                // Guard against building without a seeded AddUserFragment.
                if (fragment == null) {
                    throw new IllegalStateException(AddUserFragment.class.getCanonicalName() + " must be set");
                }
                return new MainAddUserInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(AddUserFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the account form fragment.
         */
        private final class MainAccountFormBuilder extends AccountFormFragmentModule.Subcomponent.Builder {
            private AccountFormFragment fragment;

            @Override
            public AccountFormFragmentModule.Subcomponent build() {
                // Guard against building without a seeded AccountFormFragment.
                if (fragment == null) {
                    throw new IllegalStateException(AccountFormFragment.class.getCanonicalName() + " must be set");
                }
                return new MainAccountFormInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(AccountFormFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Injects the confirm fragment with a presenter built at injection time.
         */
        private final class MainConfirmInjector implements ConfirmFragmentModule.Subcomponent {
            private MainConfirmInjector(MainConfirmBuilder builder) {

            }

            @Override
            public void inject(ConfirmFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Every injection creates a new ConfirmPresenterImpl, so two confirm fragments never
             * receive the same presenter object from this method.
             */
            private ConfirmFragment injectFragment(ConfirmFragment fragment) {
                ConfirmFragmentInjector.injectPresenter(fragment, createPresenter());
                return fragment;
            }

            /**
             * Combines the root's plain Application reference with this component's router
             * provider value.
             */
            private ConfirmPresenterImpl createPresenter() {
                return new ConfirmPresenterImpl(application, mainRouterProvider.get());
            }
        }

        /**
         * Injects the launcher menu fragment with the event reporter only. No presenter is created
         * here.
         */
        private final class MainLauncherMenuInjector implements LauncherMenuFragmentModule.Subcomponent {
            private MainLauncherMenuInjector(MainLauncherMenuBuilder builder) {

            }

            @Override
            public void inject(LauncherMenuFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Reads the reporter provider built from this screen's ScreenModule.
             */
            private LauncherMenuFragment injectFragment(LauncherMenuFragment fragment) {
                LauncherMenuFragmentBinder.setReporter(fragment, eventReporterProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the Main screen's info fragment. Here it receives the router, not a player
         * builder.
         */
        private final class MainInfoInjector implements InfoFragmentModule.Subcomponent {
            private MainInfoInjector(MainInfoBuilder builder) {

            }

            @Override
            public void inject(InfoFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * The router value itself is passed to InfoFragmentInjector.injectPresenter.
             */
            private InfoFragment injectFragment(InfoFragment fragment) {
                InfoFragmentInjector.injectPresenter(fragment, mainRouterProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the intro fragment with a presenter built per injection.
         */
        private final class MainIntroInjector implements IntroFragmentModule.Subcomponent {
            private MainIntroInjector(MainIntroBuilder builder) {

            }

            @Override
            public void inject(IntroFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * A new IntroPresenterImpl is created for each call.
             */
            private IntroFragment injectFragment(IntroFragment fragment) {
                IntroFragmentInjector.injectPresenter(fragment, createPresenter());
                return fragment;
            }

            /**
             * The router is the presenter's only constructor argument.
             */
            private IntroPresenterImpl createPresenter() {
                return new IntroPresenterImpl(mainRouterProvider.get());
            }
        }

        /**
         * Injects the onboarding fragment with a presenter built per injection.
         */
        private final class MainOnboardingInjector implements OnboardingFragmentModule.Subcomponent {
            private MainOnboardingInjector(MainOnboardingBuilder builder) {

            }

            @Override
            public void inject(OnboardingFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * A new OnboardingPresenterImpl is created for each call.
             */
            private OnboardingFragment injectFragment(OnboardingFragment fragment) {
                OnboardingFragmentInjector.injectPresenter(fragment, createPresenter());
                return fragment;
            }

            /**
             * Takes the Application and the router, in the same order as the confirm presenter's
             * constructor.
             */
            private OnboardingPresenterImpl createPresenter() {
                return new OnboardingPresenterImpl(application, mainRouterProvider.get());
            }
        }

        /**
         * Injects the add-user fragment with a LoginPresenter.
         */
        private final class MainAddUserInjector implements AddUserFragmentModule.Subcomponent {
            private MainAddUserInjector(MainAddUserBuilder builder) {

            }

            @Override
            public void inject(AddUserFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * The presenter is created inside this call, so it is built anew each time.
             */
            private AddUserFragment injectFragment(AddUserFragment fragment) {
                AddUserFragmentInjector.injectPresenter(fragment, createPresenter());
                return fragment;
            }

            /**
             * Each call builds a separate presenter. Only the helper, reporter and application
             * objects passed in are shared with other fragments.
             */
            private LoginPresenter createPresenter() {
                // Arguments are the root Application, the helper from the root component, and this
                // screen's reporter, in that order.
                return LoginPresenterFactory.newPresenter(application, helperProvider.get(), eventReporterProvider.get());
            }
        }

        /**
         * Injects the account form fragment, using AccountFormBinder instead of an injector helper
         * class.
         */
        private final class MainAccountFormInjector implements AccountFormFragmentModule.Subcomponent {
            private MainAccountFormInjector(MainAccountFormBuilder builder) {

            }

            @Override
            public void inject(AccountFormFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * bindPresenter receives a LoginPresenter built in this same call.
             */
            private AccountFormFragment injectFragment(AccountFormFragment fragment) {
                AccountFormBinder.bindPresenter(fragment, createPresenter());
                return fragment;
            }

            /**
             * Same factory and the same three inputs as the add-user injector, but a separate
             * call, so it returns a separate presenter.
             */
            private LoginPresenter createPresenter() {
                return LoginPresenterFactory.newPresenter(application, helperProvider.get(), eventReporterProvider.get());
            }
        }
    }

    /**
     * Component for the TV screen. Four of its five fragment types receive the value from this
     * component's subtitle provider; InfoFragment goes through the shared playerBuilder.
     */
    private final class TvActivityComponent implements TvActivityModule.Subcomponent {
        /**
         * Built from the root applicationProvider. The radio and movies components each create
         * their own wrapper in the same way, so this wrapper belongs only to the TV component.
         */
        private Provider<SubtitleController> subtitleControllerProvider;

        /**
         * This and the three fields below return new fragment builders per get(). InfoFragment has
         * no such field in this component.
         */
        private Provider<ContentFragmentModule.Subcomponent.Builder> contentBuilderProvider;

        private Provider<SeasonListFragmentModule.Subcomponent.Builder> seasonListBuilderProvider;

        private Provider<MoviesMenuFragmentModule.Subcomponent.Builder> moviesMenuBuilderProvider;

        private Provider<MovieDetailsFragmentModule.Subcomponent.Builder> movieDetailsBuilderProvider;

        /**
         * Runs initialize before inject can be called.
         */
        private TvActivityComponent(TvActivityBuilder builder) {
            this.initialize(builder);
        }

        /**
         * The same five fragment types are registered by the radio and movies components, each
         * bound to its own builders, and InfoFragment to the shared playerBuilder.
         */
        private Map<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>> injectorMap() {
            // The InfoFragment value is a method reference. Since Provider.get() takes no
            // arguments, playerBuilder must be a static, argument-free method of
            // InfoFragmentInjector. The other four values are this component's builder providers,
            // and the five puts match the capacity hint of 5.
            return MapBuilder.<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>>
                    newMapBuilder(5)
                    .put(InfoFragment.class, InfoFragmentInjector::playerBuilder)
                    .put(MovieDetailsFragment.class, movieDetailsBuilderProvider)
                    .put(MoviesMenuFragment.class, moviesMenuBuilderProvider)
                    .put(SeasonListFragment.class, seasonListBuilderProvider)
                    .put(ContentFragment.class, contentBuilderProvider)
                    .build();
        }

        /**
         * A fresh dispatcher per call, built from the map above.
         */
        private DispatchingInjector<Fragment> fragmentInjector() {
            return DispatchingInjectorFactory.fromMap(injectorMap());
        }

        /**
         * Creates the four builder providers and then the subtitle controller provider. None of
         * them reads the builder argument.
         */
        private void initialize(TvActivityBuilder builder) {
            this.movieDetailsBuilderProvider = new Provider<MovieDetailsFragmentModule.Subcomponent.Builder>() {
                @Override
                public MovieDetailsFragmentModule.Subcomponent.Builder get() {
                    return new TvMovieDetailsBuilder();
                }
            };
            this.moviesMenuBuilderProvider = new Provider<MoviesMenuFragmentModule.Subcomponent.Builder>() {
                @Override
                public MoviesMenuFragmentModule.Subcomponent.Builder get() {
                    return new TvMoviesMenuBuilder();
                }
            };
            this.seasonListBuilderProvider = new Provider<SeasonListFragmentModule.Subcomponent.Builder>() {
                @Override
                public SeasonListFragmentModule.Subcomponent.Builder get() {
                    return new TvSeasonListBuilder();
                }
            };
            this.contentBuilderProvider = new Provider<ContentFragmentModule.Subcomponent.Builder>() {
                @Override
                public ContentFragmentModule.Subcomponent.Builder get() {
                    return new TvContentBuilder();
                }
            };
            // Wraps the SubtitleControllerFactory result in DoubleCheck.provider, so the four
            // injectors below all call get() on this one wrapper.
            this.subtitleControllerProvider =
                    DoubleCheck.provider(SubtitleControllerFactory.createFactory(applicationProvider));
        }

        /**
         * Public injection point for TvActivity. It delegates to injectActivity.
         */
        @Override
        public void inject(TvActivity activity) {
            injectActivity(activity);
        }

        /**
         * The TV activity receives only the fragment source. Unlike the movies activity, it is not
         * given a subtitle controller.
         */
        private TvActivity injectActivity(TvActivity activity) {
            FragmentSourceBinder.setFragmentSource(activity, fragmentInjector());
            return activity;
        }

        /**
         * Builder for the TV movie details fragment.
         */
        private final class TvMovieDetailsBuilder extends MovieDetailsFragmentModule.Subcomponent.Builder {
            private MovieDetailsFragment fragment;

            @Override
            public MovieDetailsFragmentModule.Subcomponent build() {
                // Guard against building without a seeded MovieDetailsFragment.
                if (fragment == null) {
                    throw new IllegalStateException(MovieDetailsFragment.class.getCanonicalName() + " must be set");
                }
                return new TvMovieDetailsInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(MovieDetailsFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the TV movies menu fragment.
         */
        private final class TvMoviesMenuBuilder extends MoviesMenuFragmentModule.Subcomponent.Builder {
            private MoviesMenuFragment fragment;

            @Override
            public MoviesMenuFragmentModule.Subcomponent build() {
                // Guard against building without a seeded MoviesMenuFragment.
                if (fragment == null) {
                    throw new IllegalStateException(MoviesMenuFragment.class.getCanonicalName() + " must be set");
                }
                return new TvMoviesMenuInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(MoviesMenuFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the TV season list fragment.
         */
        private final class TvSeasonListBuilder extends SeasonListFragmentModule.Subcomponent.Builder {
            private SeasonListFragment fragment;

            @Override
            public SeasonListFragmentModule.Subcomponent build() {
                // Guard against building without a seeded SeasonListFragment.
                if (fragment == null) {
                    throw new IllegalStateException(SeasonListFragment.class.getCanonicalName() + " must be set");
                }
                return new TvSeasonListInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(SeasonListFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the TV content fragment.
         */
        private final class TvContentBuilder extends ContentFragmentModule.Subcomponent.Builder {
            private ContentFragment fragment;

            @Override
            public ContentFragmentModule.Subcomponent build() {
                // Guard against building without a seeded ContentFragment.
                if (fragment == null) {
                    throw new IllegalStateException(ContentFragment.class.getCanonicalName() + " must be set");
                }
                return new TvContentInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(ContentFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Injects a movie details fragment with this component's subtitle controller.
         */
        private final class TvMovieDetailsInjector implements MovieDetailsFragmentModule.Subcomponent {
            private TvMovieDetailsInjector(TvMovieDetailsBuilder builder) {

            }

            @Override
            public void inject(MovieDetailsFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Reads the TV component's own subtitle provider, not the radio or movies one.
             */
            private MovieDetailsFragment injectFragment(MovieDetailsFragment fragment) {
                MovieDetailsFragmentInjector.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the movies menu fragment through MenuBinder.
         */
        private final class TvMoviesMenuInjector implements MoviesMenuFragmentModule.Subcomponent {
            private TvMoviesMenuInjector(TvMoviesMenuBuilder builder) {

            }

            @Override
            public void inject(MoviesMenuFragment fragment) {
                injectFragment(fragment);
            }

            private MoviesMenuFragment injectFragment(MoviesMenuFragment fragment) {
                // The menu fragment receives the same provider value as three other fragment
                // types of this activity.
                MenuBinder.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects a season list fragment with this component's subtitle controller.
         */
        private final class TvSeasonListInjector implements SeasonListFragmentModule.Subcomponent {
            private TvSeasonListInjector(TvSeasonListBuilder builder) {

            }

            @Override
            public void inject(SeasonListFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Same provider field as the details and menu injectors.
             */
            private SeasonListFragment injectFragment(SeasonListFragment fragment) {
                SeasonListFragmentInjector.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects a content fragment. Its setter is named injectStore, but the argument is the
         * subtitle controller value.
         */
        private final class TvContentInjector implements ContentFragmentModule.Subcomponent {
            private TvContentInjector(TvContentBuilder builder) {

            }

            @Override
            public void inject(ContentFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * injectStore receives subtitleControllerProvider.get(), the fourth of the four
             * fragment types fed from that field.
             */
            private ContentFragment injectFragment(ContentFragment fragment) {
                ContentFragmentInjector.injectStore(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }
    }

    /**
     * Radio screen component. It mirrors the TV component field for field and gives its own
     * subtitle provider to the same four fragment types.
     */
    private final class RadioActivityComponent implements RadioActivityModule.Subcomponent {
        /**
         * Created from the root applicationProvider in this component's initialize, separately
         * from the TV and movies wrappers.
         */
        private Provider<SubtitleController> subtitleControllerProvider;

        /**
         * This and the next three fields each yield a new radio-specific fragment builder per
         * get().
         */
        private Provider<ContentFragmentModule.Subcomponent.Builder> contentBuilderProvider;

        private Provider<SeasonListFragmentModule.Subcomponent.Builder> seasonListBuilderProvider;

        private Provider<MoviesMenuFragmentModule.Subcomponent.Builder> moviesMenuBuilderProvider;

        private Provider<MovieDetailsFragmentModule.Subcomponent.Builder> movieDetailsBuilderProvider;

        /**
         * Runs initialize before inject can be called.
         */
        private RadioActivityComponent(RadioActivityBuilder builder) {
            this.initialize(builder);
        }

        /**
         * Identical keys to the TV component, but the values point at this component's own
         * builders and subtitle provider, and InfoFragment's at the shared playerBuilder.
         */
        private Map<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>> injectorMap() {
            // Five puts match the capacity hint. InfoFragment is served by the static
            // playerBuilder method, just as in the TV component.
            return MapBuilder.<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>>
                    newMapBuilder(5)
                    .put(InfoFragment.class, InfoFragmentInjector::playerBuilder)
                    .put(MovieDetailsFragment.class, movieDetailsBuilderProvider)
                    .put(MoviesMenuFragment.class, moviesMenuBuilderProvider)
                    .put(SeasonListFragment.class, seasonListBuilderProvider)
                    .put(ContentFragment.class, contentBuilderProvider)
                    .build();
        }

        /**
         * A new dispatcher per call.
         */
        private DispatchingInjector<Fragment> fragmentInjector() {
            return DispatchingInjectorFactory.fromMap(injectorMap());
        }

        /**
         * Same order as the TV component: four builder providers, then the subtitle provider. The
         * builder argument is not read.
         */
        private void initialize(RadioActivityBuilder builder) {
            this.movieDetailsBuilderProvider = new Provider<MovieDetailsFragmentModule.Subcomponent.Builder>() {
                @Override
                public MovieDetailsFragmentModule.Subcomponent.Builder get() {
                    return new RadioMovieDetailsBuilder();
                }
            };
            this.moviesMenuBuilderProvider = new Provider<MoviesMenuFragmentModule.Subcomponent.Builder>() {
                @Override
                public MoviesMenuFragmentModule.Subcomponent.Builder get() {
                    return new RadioMoviesMenuBuilder();
                }
            };
            this.seasonListBuilderProvider = new Provider<SeasonListFragmentModule.Subcomponent.Builder>() {
                @Override
                public SeasonListFragmentModule.Subcomponent.Builder get() {
                    return new RadioSeasonListBuilder();
                }
            };
            this.contentBuilderProvider = new Provider<ContentFragmentModule.Subcomponent.Builder>() {
                @Override
                public ContentFragmentModule.Subcomponent.Builder get() {
                    return new RadioContentBuilder();
                }
            };
            // Built from the root application provider and wrapped in DoubleCheck.provider.
            this.subtitleControllerProvider =
                    DoubleCheck.provider(SubtitleControllerFactory.createFactory(applicationProvider));
        }

        /**
         * Public injection point for RadioActivity. It delegates to injectActivity.
         */
        @Override
        public void inject(RadioActivity activity) {
            injectActivity(activity);
        }

        /**
         * Like the TV activity, the radio activity receives only the fragment source.
         */
        private RadioActivity injectActivity(RadioActivity activity) {
            FragmentSourceBinder.setFragmentSource(activity, fragmentInjector());
            return activity;
        }

        /**
         * Builder for the radio movie details fragment.
         */
        private final class RadioMovieDetailsBuilder extends MovieDetailsFragmentModule.Subcomponent.Builder {
            private MovieDetailsFragment fragment;

            @Override
            public MovieDetailsFragmentModule.Subcomponent build() {
                // Guard against building without a seeded MovieDetailsFragment.
                if (fragment == null) {
                    throw new IllegalStateException(MovieDetailsFragment.class.getCanonicalName() + " must be set");
                }
                return new RadioMovieDetailsInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(MovieDetailsFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the radio movies menu fragment.
         */
        private final class RadioMoviesMenuBuilder extends MoviesMenuFragmentModule.Subcomponent.Builder {
            private MoviesMenuFragment fragment;

            @Override
            public MoviesMenuFragmentModule.Subcomponent build() {
                // Guard against building without a seeded MoviesMenuFragment.
                if (fragment == null) {
                    throw new IllegalStateException(MoviesMenuFragment.class.getCanonicalName() + " must be set");
                }
                return new RadioMoviesMenuInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(MoviesMenuFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the radio season list fragment.
         */
        private final class RadioSeasonListBuilder extends SeasonListFragmentModule.Subcomponent.Builder {
            private SeasonListFragment fragment;

            @Override
            public SeasonListFragmentModule.Subcomponent build() {
                // Guard against building without a seeded SeasonListFragment.
                if (fragment == null) {
                    throw new IllegalStateException(SeasonListFragment.class.getCanonicalName() + " must be set");
                }
                return new RadioSeasonListInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(SeasonListFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the radio content fragment.
         */
        private final class RadioContentBuilder extends ContentFragmentModule.Subcomponent.Builder {
            private ContentFragment fragment;

            @Override
            public ContentFragmentModule.Subcomponent build() {
                // Guard against building without a seeded ContentFragment.
                if (fragment == null) {
                    throw new IllegalStateException(ContentFragment.class.getCanonicalName() + " must be set");
                }
                return new RadioContentInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(ContentFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Injects the details fragment with the radio component's subtitle controller.
         */
        private final class RadioMovieDetailsInjector implements MovieDetailsFragmentModule.Subcomponent {
            private RadioMovieDetailsInjector(RadioMovieDetailsBuilder builder) {

            }

            @Override
            public void inject(MovieDetailsFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Reads this component's subtitle provider field.
             */
            private MovieDetailsFragment injectFragment(MovieDetailsFragment fragment) {
                MovieDetailsFragmentInjector.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the menu fragment through MenuBinder with the radio subtitle controller.
         */
        private final class RadioMoviesMenuInjector implements MoviesMenuFragmentModule.Subcomponent {
            private RadioMoviesMenuInjector(RadioMoviesMenuBuilder builder) {

            }

            @Override
            public void inject(MoviesMenuFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Same provider field as the other three radio fragment injectors.
             */
            private MoviesMenuFragment injectFragment(MoviesMenuFragment fragment) {
                MenuBinder.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the season list fragment with the radio subtitle controller.
         */
        private final class RadioSeasonListInjector implements SeasonListFragmentModule.Subcomponent {
            private RadioSeasonListInjector(RadioSeasonListBuilder builder) {

            }

            @Override
            public void inject(SeasonListFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Same provider field as the other three radio fragment injectors.
             */
            private SeasonListFragment injectFragment(SeasonListFragment fragment) {
                SeasonListFragmentInjector.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the content fragment through injectStore.
         */
        private final class RadioContentInjector implements ContentFragmentModule.Subcomponent {
            private RadioContentInjector(RadioContentBuilder builder) {

            }

            @Override
            public void inject(ContentFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * The argument is the radio component's subtitle controller value.
             */
            private ContentFragment injectFragment(ContentFragment fragment) {
                ContentFragmentInjector.injectStore(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }
    }

    /**
     * Movies screen component. It matches the TV and radio components, except that the activity
     * itself also receives a subtitle controller.
     */
    private final class MoviesActivityComponent implements MoviesActivityModule.Subcomponent {
        /**
         * Read by injectActivity and by four fragment injectors, all within this component.
         */
        private Provider<SubtitleController> subtitleControllerProvider;

        /**
         * This and the next three fields each yield a new movies-specific fragment builder per
         * get().
         */
        private Provider<ContentFragmentModule.Subcomponent.Builder> contentBuilderProvider;

        private Provider<SeasonListFragmentModule.Subcomponent.Builder> seasonListBuilderProvider;

        private Provider<MoviesMenuFragmentModule.Subcomponent.Builder> moviesMenuBuilderProvider;

        private Provider<MovieDetailsFragmentModule.Subcomponent.Builder> movieDetailsBuilderProvider;

        /**
         * Runs initialize before inject can be called.
         */
        private MoviesActivityComponent(MoviesActivityBuilder builder) {
            this.initialize(builder);
        }

        /**
         * Same five fragment keys as the TV and radio components, tied to this component's
         * builders, and InfoFragment's to the shared playerBuilder.
         */
        private Map<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>> injectorMap() {
            // Five entries with a capacity hint of 5. InfoFragment again maps to the static
            // playerBuilder method reference.
            return MapBuilder.<Class<? extends Fragment>, Provider<? extends Injector.ChainedInjector<? extends Fragment>>>
                    newMapBuilder(5)
                    .put(InfoFragment.class, InfoFragmentInjector::playerBuilder)
                    .put(MovieDetailsFragment.class, movieDetailsBuilderProvider)
                    .put(MoviesMenuFragment.class, moviesMenuBuilderProvider)
                    .put(SeasonListFragment.class, seasonListBuilderProvider)
                    .put(ContentFragment.class, contentBuilderProvider)
                    .build();
        }

        /**
         * A new dispatcher per call.
         */
        private DispatchingInjector<Fragment> fragmentInjector() {
            return DispatchingInjectorFactory.fromMap(injectorMap());
        }

        /**
         * Four builder providers, then the subtitle provider. injectActivity reads that provider,
         * so it must be set here and not lazily.
         */
        private void initialize(MoviesActivityBuilder builder) {
            this.movieDetailsBuilderProvider = new Provider<MovieDetailsFragmentModule.Subcomponent.Builder>() {
                @Override
                public MovieDetailsFragmentModule.Subcomponent.Builder get() {
                    return new MoviesMovieDetailsBuilder();
                }
            };
            this.moviesMenuBuilderProvider = new Provider<MoviesMenuFragmentModule.Subcomponent.Builder>() {
                @Override
                public MoviesMenuFragmentModule.Subcomponent.Builder get() {
                    return new MoviesMoviesMenuBuilder();
                }
            };
            this.seasonListBuilderProvider = new Provider<SeasonListFragmentModule.Subcomponent.Builder>() {
                @Override
                public SeasonListFragmentModule.Subcomponent.Builder get() {
                    return new MoviesSeasonListBuilder();
                }
            };
            this.contentBuilderProvider = new Provider<ContentFragmentModule.Subcomponent.Builder>() {
                @Override
                public ContentFragmentModule.Subcomponent.Builder get() {
                    return new MoviesContentBuilder();
                }
            };
            // Built from the root application provider and wrapped in DoubleCheck.provider.
            this.subtitleControllerProvider =
                    DoubleCheck.provider(SubtitleControllerFactory.createFactory(applicationProvider));
        }

        /**
         * Public injection point for MoviesActivity. It delegates to injectActivity.
         */
        @Override
        public void inject(MoviesActivity activity) {
            injectActivity(activity);
        }

        /**
         * Two steps run in a fixed order: the fragment source first, then the subtitle controller.
         */
        private MoviesActivity injectActivity(MoviesActivity activity) {
            FragmentSourceBinder.setFragmentSource(activity, fragmentInjector());
            // The activity and four of its five fragment types all read this same provider field.
            MoviesActivityBinder.injectSubtitleController(activity, subtitleControllerProvider.get());
            return activity;
        }

        /**
         * Builder for the movies screen's details fragment.
         */
        private final class MoviesMovieDetailsBuilder extends MovieDetailsFragmentModule.Subcomponent.Builder {
            private MovieDetailsFragment fragment;

            @Override
            public MovieDetailsFragmentModule.Subcomponent build() {
                // Guard against building without a seeded MovieDetailsFragment.
                if (fragment == null) {
                    throw new IllegalStateException(MovieDetailsFragment.class.getCanonicalName() + " must be set");
                }
                return new MoviesMovieDetailsInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(MovieDetailsFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the movies screen's menu fragment.
         */
        private final class MoviesMoviesMenuBuilder extends MoviesMenuFragmentModule.Subcomponent.Builder {
            private MoviesMenuFragment fragment;

            @Override
            public MoviesMenuFragmentModule.Subcomponent build() {
                // Guard against building without a seeded MoviesMenuFragment.
                if (fragment == null) {
                    throw new IllegalStateException(MoviesMenuFragment.class.getCanonicalName() + " must be set");
                }
                return new MoviesMoviesMenuInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(MoviesMenuFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the movies screen's season list fragment.
         */
        private final class MoviesSeasonListBuilder extends SeasonListFragmentModule.Subcomponent.Builder {
            private SeasonListFragment fragment;

            @Override
            public SeasonListFragmentModule.Subcomponent build() {
                // Guard against building without a seeded SeasonListFragment.
                if (fragment == null) {
                    throw new IllegalStateException(SeasonListFragment.class.getCanonicalName() + " must be set");
                }
                return new MoviesSeasonListInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(SeasonListFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Builder for the movies screen's content fragment.
         */
        private final class MoviesContentBuilder extends ContentFragmentModule.Subcomponent.Builder {
            private ContentFragment fragment;

            @Override
            public ContentFragmentModule.Subcomponent build() {
                // Guard against building without a seeded ContentFragment.
                if (fragment == null) {
                    throw new IllegalStateException(ContentFragment.class.getCanonicalName() + " must be set");
                }
                return new MoviesContentInjector(this);
            }

            /**
             * Stores the fragment, rejecting null through checkNotNull.
             */
            @Override
            public void seedInstance(ContentFragment instance) {
                this.fragment = Preconditions.checkNotNull(instance);
            }
        }

        /**
         * Injects the details fragment with the movies component's subtitle controller.
         */
        private final class MoviesMovieDetailsInjector implements MovieDetailsFragmentModule.Subcomponent {
            private MoviesMovieDetailsInjector(MoviesMovieDetailsBuilder builder) {

            }

            @Override
            public void inject(MovieDetailsFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Same provider field the activity received in injectActivity.
             */
            private MovieDetailsFragment injectFragment(MovieDetailsFragment fragment) {
                MovieDetailsFragmentInjector.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the menu fragment through MenuBinder.
         */
        private final class MoviesMoviesMenuInjector implements MoviesMenuFragmentModule.Subcomponent {
            private MoviesMoviesMenuInjector(MoviesMoviesMenuBuilder builder) {

            }

            @Override
            public void inject(MoviesMenuFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Same provider field as the activity and the other movies fragments.
             */
            private MoviesMenuFragment injectFragment(MoviesMenuFragment fragment) {
                MenuBinder.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the season list fragment.
         */
        private final class MoviesSeasonListInjector implements SeasonListFragmentModule.Subcomponent {
            private MoviesSeasonListInjector(MoviesSeasonListBuilder builder) {

            }

            @Override
            public void inject(SeasonListFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Same provider field as the activity and the other movies fragments.
             */
            private SeasonListFragment injectFragment(SeasonListFragment fragment) {
                SeasonListFragmentInjector.injectSubtitleController(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }

        /**
         * Injects the content fragment through injectStore.
         */
        private final class MoviesContentInjector implements ContentFragmentModule.Subcomponent {
            private MoviesContentInjector(MoviesContentBuilder builder) {

            }

            @Override
            public void inject(ContentFragment fragment) {
                injectFragment(fragment);
            }

            /**
             * Passes the movies component's subtitle controller value as the argument.
             */
            private ContentFragment injectFragment(ContentFragment fragment) {
                ContentFragmentInjector.injectStore(fragment, subtitleControllerProvider.get());
                return fragment;
            }
        }
    }

    /**
     * Component built for BootReceiver. Its constructor ignores the builder, and its inject sets
     * no fields.
     */
    private final class BootReceiverComponent implements BootReceiverModule.Builder {
        private BootReceiverComponent(BootReceiverBuilder builder) {

        }

        /**
         * Registering BootReceiver in the receiver map still requires a seeded, non-null receiver
         * before this method is reached, but the call itself changes nothing on the receiver.
         */
        @Override
        public void inject(BootReceiver receiver) {
            // Do nothing
        }
    }

    /**
     * Component for RadioService. It builds one player provider from the builder's PlayerModule
     * and the root application provider.
     */
    private final class RadioServiceInjector implements RadioServiceModule.Builder {
        /**
         * Wraps the PlayerFactory result in DoubleCheck.provider. Each RadioServiceInjector
         * instance has its own wrapper.
         */
        private Provider<MediaPlayerApi> playerProvider;

        /**
         * Runs initialize, which requires that builder.playerModule is already non-null.
         */
        private RadioServiceInjector(RadioServiceBuilder builder) {
            this.initialize(builder);
        }

        /**
         * builder.playerModule was filled in by RadioServiceBuilder.build() before this
         * constructor ran. The raw cast lets the root application provider match the factory's
         * parameter type.
         */
        private void initialize(RadioServiceBuilder builder) {
            this.playerProvider =
                    DoubleCheck.provider(
                            PlayerFactory.create(builder.playerModule, (Provider) applicationProvider));
        }

        /**
         * Public injection point for RadioService. It delegates to injectService.
         */
        @Override
        public void inject(RadioService service) {
            injectService(service);
        }

        /**
         * Gives the service its player through the RadioServiceHelper static setter.
         */
        private RadioService injectService(RadioService service) {
            // Calls get() on the player provider built in initialize.
            RadioServiceHelper.setPlayer(service, playerProvider.get());
            return service;
        }
    }

    /**
     * Static builder for the root component. Its one required input is the Application.
     */
    private static final class AppComponentImplBuilder implements AppComponent.Builder {
        /**
         * Stays null until application() or setApplication() succeeds, and build() rejects that
         * state.
         */
        private Application application;

        /**
         * Interface setter. It delegates to application(), so both paths share the same null
         * check.
         */
        @Override
        public AppComponent.Builder setApplication(Application application) {
            return application(application);
        }

        /**
         * Example: calling build() without a prior setApplication throws IllegalStateException
         * with the message "android.app.Application must be set", and no component is created.
         */
        @Override
        public AppComponent build() {
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            // Only reached with a non-null application, which the root constructor copies and
            // wraps.
            return new AppComponentImpl(this);
        }

        /**
         * Rejects null with NullPointerException through Preconditions.checkNotNull. It returns
         * this so the call can be chained into build().
         */
        public AppComponentImplBuilder application(Application application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }
    }
}
