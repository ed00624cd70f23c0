/* Texts of the flashboard page. */
var LocalizedMessages = {
    noData: "No data"
};
