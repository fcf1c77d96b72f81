/*
 * Wraps a HashMap from string key to float weight and makes it Parcelable by writing the entry
 * count and then each key followed by its weight. The constructors, copyFrom and setWeights all
 * store the given map object itself, so maps built from one another share their entries.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class WeightMap implements Parcelable {
    public static final Parcelable.Creator<WeightMap> CREATOR = new Parcelable.Creator<WeightMap>() {
        public WeightMap createFromParcel(Parcel in) {
            return new WeightMap(in);
        }

        public WeightMap[] newArray(int size) {
            return new WeightMap[size];
        }
    };

    private HashMap<String, Float> weights;

    public WeightMap() {
        weights = new HashMap<>();
    }

    public WeightMap(Parcel in) {
        readFromParcel(in);
    }

    public WeightMap(WeightMap weightMap) {
        weights = weightMap.getWeights();
    }

    public WeightMap(HashMap<String, Float> weightMap) {
        weights = weightMap;
    }

    public HashMap<String, Float> getWeights() {
        return weights;
    }

    public String[] keys() {
        return weights.keySet().toArray(new String[] {});
    }

    public int getCount() {
        return weights.size();
    }

    public float getWeight(String key) {
        // A key that is not in the map unboxes null and throws NullPointerException.
        return weights.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(Parcel in) {
        // The count written first bounds the loop; a key read back twice keeps the later weight.
        int size = in.readInt();
        HashMap<String, Float> weightMap = new HashMap<>();
        for( int i=0; i<size; i++ ) {
            weightMap.put(in.readString(), in.readFloat());
        }
        setWeights(weightMap);
    }

    public void copyFrom(WeightMap weightMap) {
        weights = weightMap.getWeights();
    }

    public void setWeights(HashMap<String, Float> weightMap) {
        this.weights = weightMap;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(getCount());
        for(String key: keys()) {
            out.writeString(key);
            out.writeFloat(getWeight(key));
        }
    }
}
