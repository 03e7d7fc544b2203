package evbetec.shoutlab.asia;

/**
 * One question about giving blood and its answer.
 */
public class FactsList {
    private String ques, ans;

    public FactsList(String ques, String ans) {
        this.ques = ques;
        this.ans = ans;
    }

    public String getQues() { return ques; }

    public String getAns() { return ans; }
}
