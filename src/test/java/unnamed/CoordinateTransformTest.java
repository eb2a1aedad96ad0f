package unnamed;

import static org.junit.Assert.assertEquals;

import com.pelveren.map.base.XMap;

import org.junit.Test;

public class CoordinateTransformTest {

    @Test
    public void convertsInsideChinaOnlyAndPerTargetSystem() {
        // Tiananmen: device (WGS84) 39.9087,116.3975 is GCJ02 39.9101,116.4037 and BD09 39.9163,116.4101 on those maps
        Coordinate gcj = CoordinateTransform.convert(XMap.CoordinateType.GCJ02, 39.9087, 116.3975);
        // Tolerances of 2e-4 and 3e-4 degrees, about 20 to 30 m, cover the rounding of the
        // four-decimal expected values.
        assertEquals(39.9101, gcj.latitude, 2e-4);
        assertEquals(116.4037, gcj.longitude, 2e-4);
        Coordinate bd = CoordinateTransform.convert(XMap.CoordinateType.BD09, 39.9087, 116.3975);
        assertEquals(39.9163, bd.latitude, 3e-4);
        assertEquals(116.4101, bd.longitude, 3e-4);

        // Ulaanbaatar is within China's latitude and longitude span but outside its border
        Coordinate outside = CoordinateTransform.convert(XMap.CoordinateType.BD09, 47.9185, 106.9176);
        // A delta of 0 means the input comes back exactly, with no arithmetic applied.
        assertEquals(47.9185, outside.latitude, 0);
        assertEquals(106.9176, outside.longitude, 0);
        // a device coordinate asked for in its own system stays as it is
        Coordinate same = CoordinateTransform.convert(XMap.CoordinateType.GPS84, 39.9087, 116.3975);
        assertEquals(39.9087, same.latitude, 0);
    }
}
