// Stand-in for androidx.appcompat.app.AppCompatActivity (AAR not served as a jar): called members only.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
