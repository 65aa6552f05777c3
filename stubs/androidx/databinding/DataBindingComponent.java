// Stand-in for androidx.databinding.DataBindingComponent of the data-binding runtime, which no registry here serves.
// The app defines no binding adapters that need an instance, so it stays empty.
package androidx.databinding;

public interface DataBindingComponent {
}
