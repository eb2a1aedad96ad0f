/*
 * Holds the product name as a shared compile-time string constant.
 */
package unnamed;

public interface BrandConfig {
    /**
     * 产品名
     */
    String productName = "Examplecam";
}
