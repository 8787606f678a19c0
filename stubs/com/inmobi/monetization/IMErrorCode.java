// Stand-in for the InMobi SDK's IMErrorCode: a plain replacement, not InMobi's code. The stand-in
// banner never fails, so no code is named.
package com.inmobi.monetization;

public enum IMErrorCode {
}
