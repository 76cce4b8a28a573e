// Asks for a Kerberos name and password at the console, traces them and
// makes the triple-DES key for them.
// Run after `mvn -B verify`: java -cp target/classes examples/Login.java

import com.ibm.security.auth.callback.Krb5CallbackHandler;
import com.ibm.security.jgss.Debug;
import com.ibm.security.krb5.Krb5Debug;
import com.ibm.security.krb5.internal.crypto.Des3EType;

import java.util.HexFormat;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;

public class Login {
    public static void main(String[] args) throws Exception {
        String realm = "EXAMPLE.COM";
        NameCallback name = new NameCallback("Name: ");
        PasswordCallback password = new PasswordCallback("Password: ", false);
        new Krb5CallbackHandler().handle(new Callback[] {
                new TextOutputCallback(TextOutputCallback.INFORMATION, "Log in to " + realm),
                name, password });

        new Debug().out(Debug.OPTS_CAT_APPLICATION, "name " + name.getName());

        Krb5Debug krb5Debug = new Krb5Debug("Login");
        krb5Debug.set(Krb5Debug.CRYPTO);
        try {
            byte[] key = Des3EType.stringToKey(new String(password.getPassword()), realm + name.getName());
            krb5Debug.out(Krb5Debug.CRYPTO, "key " + HexFormat.of().formatHex(key));
        } catch (Exception e) {
            krb5Debug.exception(Krb5Debug.CRYPTO, e);
        }
    }
}
