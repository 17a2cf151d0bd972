// Stands in for the OAuth SDK's sign-in listener: called with the token on success, or with the
// error text.
package com.baidu.a;

public interface c {
    void a(b token);

    void a(String error);
}
