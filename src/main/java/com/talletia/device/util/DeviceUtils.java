/*
 * Reads device and account facts for the statistics code. It looks up the first account of one
 * fixed account type and splits it into a name or an email by whether it contains "@". It also
 * turns a numeric device id into a hex id string, and tells whether this app both requests and
 * holds a permission. All methods are static and keep no state; the two account readers share
 * findAccount, and StatisticsAgent checks GET_ACCOUNTS with hasPermission before calling them.
 */
package com.talletia.device.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talletia.statistics.config.StatisticsConstants;

import java.util.List;

/**
 * @ClassName: DeviceUtils
 * @Description: 提供通用的设备相关信息帮助方法
 */
public final class DeviceUtils {

    /**
     * 根据account type查找Account
     *
     * @param am AccountManager
     * @return 返回找到的第一个找到的Account对象， 没有找到返回null
     */
    private static Account findAccount(AccountManager am) {
        Account account = null;
        try {
            // Only the first account of this type is used; with none, account stays null, and a
            // VerifyError from the lookup is swallowed and also yields null.
            Account[] accounts = am.getAccountsByType("org.zx.authenticator.ztecloud");
            if (accounts.length > 0) {
                account = accounts[0];
            }
        } catch (VerifyError ignored) {
        }
        return account;
    }

    /**
     * 获取Account名
     *
     * @param context application context
     * @return Account名
     */
    public static String getAccountName(Context context) {
    	AccountManager accountManager = AccountManager.get(context);
        Account account = findAccount(accountManager);

        // The "@" test splits one account between the two readers: for a given account exactly one
        // of getAccountName and getAccountEmail returns its name, the other null.
        if (account != null && !account.name.contains("@")) {
            return account.name;
        }

        return null;
    }

    /**
     * 获取Account email
     *
     * @param context application context
     * @return Account email
     */
    public static String getAccountEmail(Context context) {
    	AccountManager accountManager = AccountManager.get(context);
        Account account = findAccount(accountManager);

        if (account != null && account.name.contains("@")) {
            return account.name;
        }

        return null;
    }

    /**
     * 将IMEI转换为同语言兼容的Did格式
     *
     * @param deviceid 待转换的IMEI到
     * @return 16进制的did号
     */
    public static String toHexId(String deviceid) {
        String did;
        try {
        	// A null or empty id throws here and lands in the catch like any parse failure. A
        	// first letter A–F selects the hex branch; any other first character is read as
        	// decimal, so a digit-led id that holds hex letters fails to parse and also falls
        	// back.
        	char sign = deviceid.charAt(0);
            if (sign >= 'A' && sign <= 'F' || sign >= 'a' && sign <= 'f') {
                // At most 14 hex digits are kept, so the parsed value is at most 0xFFFFFFFFFFFFFF
                // and adding the offset stays within long range.
                if (deviceid.length() >= 15) {
                    deviceid = deviceid.substring(0, 14);
                }

                did = Long.toHexString(Long.parseLong(deviceid, 16) + 2000000000000000000L);
            } else {
                // At most 15 decimal digits are kept; for example "123456789012345" becomes
                // 1000123456789012345 before Long.toHexString renders it.
                if (deviceid.length() >= 16) {
                    deviceid = deviceid.substring(0, 15);
                }

                did = Long.toHexString(Long.parseLong(deviceid) + 1000000000000000000L);
            }
        } catch (Exception ignored) {
            // Every failure ends here: the default IMEI goes through the same decimal offset, so
            // the method always returns a hex string.
            did = Long.toHexString(Long.parseLong(StatisticsConstants.defaultImei) + 1000000000000000000L);
        }
        return did;
    }

    /**
     * 判断应用程序是否有对应的权限
     *
     * @param context    application context
     * @param permission 要检查的权限
     * @return 如果有对应权限返回true, 其它都返回false
     */
    public static boolean hasPermission(Context context, String permission) {
    	String packageName = context.getApplicationContext().getPackageName();
    	PackageManager pm = context.getPackageManager();
        // Walks every installed package to find this app's own entry and read the permissions its
        // manifest declares.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        
        for (PackageInfo pkg : packages) {
            if (pkg.packageName.equals(packageName) && pkg.requestedPermissions != null) {
            	for (String requested : pkg.requestedPermissions) {
            		if (requested.equals(permission)) {
            			// True needs both a manifest declaration and a grant reported by
            			// checkCallingOrSelfPermission; an undeclared permission returns false
            			// without any grant check.
            			return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            		}
            	}
            }
        }

        return false;
    }

}
