package androidx.databinding;

/**
 * The app's data binding component. The app's layouts use no instance binding adapters, so it
 * declares none.
 */
public interface DataBindingComponent {
}
