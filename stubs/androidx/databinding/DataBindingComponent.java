// Stand-in for androidx.databinding.DataBindingComponent, the interface that the data-binding
// compiler writes for each app (it is in no library). This app has no binding adapters, so the
// interface has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
