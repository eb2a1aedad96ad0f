package unnamed;

/**
 * Fragment通信使用的KEY
  */
public interface FragmentTags {
    /**
     * 已处理Fragment Tag Key
     */
    String processedFragment = "ProcessedFragment";
    /**
     * FaqFragment Tag Key
     */
    String faqFragment = "FaqFragment";

    /**
     * PolicyFragment Tag Key
     */
    String policyFragment = "PolicyFragment";

    /**
     * UserFragment Tag Key
     */
    String userFragment = "UserFragment";

    /**
     * MuitLanguageFragment Tag Key
     */
    String muitLanguageFragment = "MuitLanguageFragment";

    /**
     * Not a fragment tag key, though it shares this holder.
     */
    String recreateAction = "recreate";

}
