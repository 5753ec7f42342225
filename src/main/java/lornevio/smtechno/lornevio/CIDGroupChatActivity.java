package lornevio.smtechno.lornevio;

import android.support.v7.app.AppCompatActivity;

public class CIDGroupChatActivity extends AppCompatActivity {
}
